/*
 * Sends output through a java.net.URLConnection. The URL constructors only create the connection
 * object, and no network contact happens until the stream is requested.
 */
package app.net.url;

import app.io.stream.Channel;
import app.io.stream.Resource;
import app.io.stream.Sink;
import app.io.stream.Source;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

public class UrlConnectionSink implements Resource, Source, Sink, Channel {

	protected java.net.URLConnection connection;
		
	public UrlConnectionSink(String url) throws IOException {
		this(new java.net.URL(url));
	}

	public UrlConnectionSink(java.net.URL url) throws IOException {
		this(url.openConnection());
	}

	public UrlConnectionSink(URLConnection connection) {
		this.connection = connection;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// Output must be enabled before the connection is made, or getOutputStream fails.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}
	
}
