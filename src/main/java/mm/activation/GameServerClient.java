package mm.activation;

import android.content.SharedPreferences;

import iptv.core.GameConfig;
import iptv.debug.DebugLog;
import iptv.main.MainCanvas;

import java.util.Vector;

/**
 * The game's client of its game server: score upload and the rank list. Requests go through a
 * RequestWorker; every reply comes back through MainCanvas.dispatchServerResponse, which hands it
 * to all six handle*Response methods, so each one looks for its own element and ignores the rest.
 * Each request carries the player's server id (gameid); the server gives a new player one in its
 * reply.
 */
public class GameServerClient {
	/**
	 * The server's base address, a setting ("gameserver.url"). Default: this machine; the port is
	 * the one next to the debug log's 9966, the only port the code names.
	 */
	public static String serverUrl = System.getProperty("gameserver.url", "http://127.0.0.1:9967/");

	public String[][] ranks;
	/** The player's place in the rank list ("0" = none); RankScreen shows it as "我的排名". */
	public String myRank;
	public String myScore;
	public boolean uploadFinished;
	/** The player's id on the server, kept in the preferences once given. */
	public String gameId;

	private MainCanvas canvas;
	private RequestWorker worker;

	public GameServerClient(MainCanvas canvas) {
		this.canvas = canvas;
		// "" until the server assigns an id; requests then send an empty gameid.
		gameId = prefs().getString("gameid", "");
		worker = new RequestWorker(this);
	}

	private SharedPreferences prefs() {
		// Mode 0 is private to the app.
		return canvas.getContext().getSharedPreferences("gameserver", 0);
	}

	private XmlRequest newRequest(String action) {
		XmlRequest request = new XmlRequest(serverUrl + "game");
		request.addParam("action", action);
		request.addParam("gameid", gameId);
		return request;
	}

	/**
	 * Asks for one page of the rank list; the spinner runs (and input waits) until the reply.
	 */
	public void requestRanks(String type, String page, String size) {
		// ranks stays null until a rank reply arrives.
		ranks = null;
		canvas.loadingAnimation.loadFrames();
		XmlRequest request = newRequest("ranks");
		request.addParam("type", type);
		request.addParam("page", page);
		request.addParam("size", size);
		worker.enqueue(request);
	}

	/**
	 * Sends a battle's score; uploadFinished turns true when the server has taken it. The spinner
	 * runs meanwhile (ResultScreen draws it in place of its buttons).
	 */
	public void uploadScore(int score) {
		uploadFinished = false;
		// Cleared here so an earlier failure is not shown for this upload.
		GameConfig.networkError = false;
		canvas.loadingAnimation.loadFrames();
		XmlRequest request = newRequest("upload");
		request.addParam("score", String.valueOf(score));
		worker.enqueue(request);
	}

	/**
	 * RequestWorker has already stopped the spinner flag and set the network-error flag.
	 */
	public void onRequestFailed() {
		DebugLog.logMessage("game server request failed");
	}

	public void handleGameIdResponse(String data) {
		String id = XmlRequest.extractValue("gameid", new ResponseMessage(data));
		// An empty or unchanged id is ignored. commit() writes it before returning.
		if (id.length() > 0 && !id.equals(gameId)) {
			gameId = id;
			prefs().edit().putString("gameid", id).commit();
		}
	}

	// No screen reads the activation-code answers or the player count, so these keep nothing.
	public void handleCdKeyResponse(String data) {
	}

	public void handleCdKeyLookupResponse(String data) {
	}

	public void handleCountResponse(String data) {
	}

	/**
	 * "ok" means the score is kept; anything else is shown as the network error.
	 */
	public void handleScoreResponse(String data) {
		ResponseMessage message = new ResponseMessage(data);
		// Replies without an upload element belong to other requests and leave the spinner
		// running.
		if (message.text.indexOf("<upload>") >= 0) {
			canvas.loadingAnimation.unloadFrames();
			if (XmlRequest.extractValue("upload", message).equals("ok")) {
				uploadFinished = true;
			} else {
				GameConfig.networkError = true;
			}
		}
	}

	/**
	 * Rows come as <row><no/><name/><id/><points/></row> in rank order; a row's columns are
	 * [place, name, id, score], as RankScreen reads [1] and [3].
	 */
	public void handleRankResponse(String data) {
		ResponseMessage message = new ResponseMessage(data);
		if (message.text.indexOf("<ranks>") < 0) {
			return;
		}
		ResponseMessage list = new ResponseMessage(XmlRequest.extractValue("ranks", message));
		Vector rows = new Vector();
		String row;
		// The loop ends when extractValue answers an empty string for "row".
		while ((row = XmlRequest.extractValue("row", list)).length() > 0) {
			ResponseMessage fields = new ResponseMessage(row);
			rows.addElement(new String[] { XmlRequest.extractValue("no", fields),
					XmlRequest.extractValue("name", fields), XmlRequest.extractValue("id", fields),
					XmlRequest.extractValue("points", fields) });
		}
		String[][] table = new String[rows.size()][];
		rows.copyInto(table);
		myRank = XmlRequest.extractValue("myrank", message);
		myScore = XmlRequest.extractValue("myscore", message);
		// A missing rank or score is stored as "0", never as an empty string.
		if (myRank.length() == 0) {
			myRank = "0";
		}
		if (myScore.length() == 0) {
			myScore = "0";
		}
		// Set after myRank and myScore, so a non-null ranks means the whole reply was read.
		ranks = table;
		canvas.loadingAnimation.unloadFrames();
	}
}
