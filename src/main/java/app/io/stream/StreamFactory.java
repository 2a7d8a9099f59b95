package app.io.stream;

import app.io.file.FileResource;
import app.net.socket.SocketSink;
import app.net.url.UrlConnectionSink;

import java.io.IOException;
import java.io.OutputStream;

public class StreamFactory {

	/**
	 * file: URLs open as a FileResource, socket: as a SocketSink, the rest as a URLConnection. The mode argument
	 * is not used.
	 */
	public final static Resource open(String url, int mode) throws IOException {
		if(url.startsWith("file:")){
			return  new FileResource(url);
		} else if (url.startsWith("socket:")) {
			return new SocketSink(url);
		} else {
			return  new UrlConnectionSink(url);
		}
		
	}
	
	public final static OutputStream openOutputStream(String url) throws IOException {
			// Both types returned by open implement Sink, so this cast holds.
			return ((Sink) open(url, 2)).openOutputStream();
	}
}
