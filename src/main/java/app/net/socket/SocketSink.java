package app.net.socket;

import app.io.stream.Sink;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A "socket://host:port" address: a TCP connection written through its output stream; closing
 * that stream closes the socket.
 */
public class SocketSink implements Sink {

	private final String host;
	private final int port;

	public SocketSink(String url) throws IOException {
		// Everything after the first "//" is taken as "host:port".
		String address = url.substring(url.indexOf("//") + 2);
		// The last colon is used, so the host part may itself contain colons.
		int colon = address.lastIndexOf(':');
		if (colon < 0) {
			throw new IOException("no port in " + url);
		}
		host = address.substring(0, colon);
		// A port that is not a number throws NumberFormatException, not IOException.
		port = Integer.parseInt(address.substring(colon + 1));
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// Every call opens a new connection.
		return new Socket(host, port).getOutputStream();
	}
}
