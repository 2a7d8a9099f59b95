/*
 * Runs a background thread that takes queued XmlRequest objects one at a time and sends them over
 * HTTP. The constructor starts the thread immediately, and run polls the queue about every 100 ms.
 * URLs containing .txt are sent with GET, .png and .jpg URLs are dropped, and everything else is
 * sent with POST. A request stays at index 0 while it is in flight and is removed afterwards. POST
 * responses go to MainCanvas.dispatchServerResponse, and failures set GameConfig flags and call
 * the server client's onRequestFailed.
 */
package mm.activation;

import iptv.core.GameConfig;
import iptv.main.MainCanvas;
import iptv.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class RequestWorker implements Runnable {
	
	// public fields
	public HttpURLConnection connection;
	public boolean failed;
	public Vector queue = new Vector();
	public boolean running;
	public int requestMode;
	public DataInputStream inputStream = null;
	public DataOutputStream outputStream = null;
	/**
	 * Cleared by sendPost and sendGet while they run and set again when they return; run starts a
	 * new request only while it is true.
	 */
	public boolean idle = true;
	/**
	 * Stored by the constructor. Failure reports in sendPost go through
	 * MainCanvas.getInstance().serverClient.
	 */
	public GameServerClient callback;
	
	// private methods
	private void closeConnection() {
		// Runs from the finally block of each attempt, so resources are released whether the
		// request succeeded, failed or broke out early. Each field is nulled, so a second call
		// does nothing.
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception ignored) { }
	}
	
	// public methods
	public void enqueue(XmlRequest request) {
		queue.addElement(request);
	}
	
	/**
	 * Posts the request body and passes a non-empty response text to
	 * MainCanvas.dispatchServerResponse. With tryCount starting at 1, only one attempt is made; a
	 * second pass through the loop sets failed.
	 */
	public void sendPost(XmlRequest request) {
		byte[] data;
		idle = false;
		int tryCount = 1;
		while (true) {
			// The body is rebuilt from the request's elements on every pass, and its byte length
			// sets Content-Length.
			data = request.toBytes();
			if (--tryCount < 0) {
				failed = true;
				break;
			} try {
				switch (requestMode) {
				case 0:
					connection = (HttpURLConnection)(new URL(request.url)).openConnection();
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "text/xml");
					connection.setRequestProperty("Content-Length", String.valueOf(data.length));
					connection.setRequestMethod("POST");
					// Waits up to 30 s to connect and up to 10 s for each read.
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(10000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setInstanceFollowRedirects(false);
					connection.connect();								
					DebugLog.logMessage(request.url);
				default:
					break;
				}
				outputStream = new DataOutputStream(connection.getOutputStream());
				outputStream.write(data);
				outputStream.close();
				// A non-200 status stops the spinner, flags a network error and reports failure, then
				// leaves the loop without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    GameConfig.spinnerActive = false;
                	GameConfig.networkError = true;
                    MainCanvas.getInstance().serverClient.onRequestFailed();
                    break;
                }
				inputStream = new DataInputStream(connection.getInputStream());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Reads one byte at a time until end of stream, then decodes the whole buffer as
				// UTF-8 at once, so multi-byte characters are never split.
				do {
					int b;
					if ((b = inputStream.read()) == -1) {
						String response;
						if ((response = new String(body.toByteArray(),"utf-8")) != null && !response.equalsIgnoreCase("")){
						    DebugLog.logTaggedEach("", "返回=" + response);
						}else{
						    DebugLog.logTaggedEach("", "没有返回值");
						}
						// An empty body is logged but not dispatched.
						if (response.length() > 0) { 
							MainCanvas.instance.dispatchServerResponse(response);
						}
						break;
					} else {
						body.write(b);
					}
				} while (true);
				// Leaves after one successful read. On an exception the loop instead returns to
				// its head, where the spent count sets failed.
				break;
			} catch (Exception exception) {
                GameConfig.spinnerActive = false;
                GameConfig.networkError = true;
                MainCanvas.getInstance().serverClient.onRequestFailed();
				exception.printStackTrace();
			} finally {
				closeConnection();
			}
		}
		idle = true;
	}
	
	public void sendGet(XmlRequest request) {
		idle = false;
		int tryCount = 1;
		while (true) {
			if (--tryCount < 0) {
				break;
			}
			try {
				connection = (HttpURLConnection)(new URL(request.url)).openConnection();
				connection.setRequestMethod("GET");
				DebugLog.logMessage(request.url);
				// On 200 the input stream is opened and then closed by closeConnection in the
				// finally block; any other status breaks out immediately.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = new DataInputStream(connection.getInputStream());
				} else {
					break;
				}
			} catch (Exception e) {
				// Unlike sendPost, an exception here sets only networkError and does not call the
				// server client.
				GameConfig.networkError = true;
				e.printStackTrace();
			} finally {
				closeConnection();
			}
		}
		idle = true;
	}
	
	// interface methods
	@Override
	public void run() {
		running = true;
		while (running) {
			try {
				if (queue.size() > 0) {
					if (idle) {
						XmlRequest request;
						request = (XmlRequest)queue.elementAt(0);
						// Matching is by substring anywhere in the URL, and the image check runs
						// before the .txt check.
						if (request.url.indexOf(".png") >= 0
							|| request.url.indexOf(".jpg") >= 0) {
							// image requests are dropped without being sent
						} else if (request.url.indexOf(".txt") >= 0) {
							sendGet(request);						
						} else {//发送请求
							sendPost(request);
						}
						// The request is removed only after the send returns, so enqueue can add
						// behind it while it runs.
						queue.removeElementAt(0); 
					}
				}
				// Waits up to 100 ms between polls; nothing in this class calls notify, so each
				// pass wakes by timeout.
				synchronized(this) {
					wait(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// public constructor
	public RequestWorker(GameServerClient callback) {
		this.callback = callback;
		// Because the thread starts here, requests enqueued right after construction are picked up
		// on the next poll.
		new Thread(this).start();
	}
}
