/*
 * Runnable that opens a socket stream to DebugLog.remoteLogAddress, writes its single message with
 * writeUTF and closes. A failure only logs a fixed logcat line, and the message is not retried.
 */
package iptv.debug;

import android.util.Log;

import java.io.DataOutputStream;

class SocketLogTask implements Runnable {
	private final String message;

	SocketLogTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(app.io.stream.StreamFactory.openOutputStream(
					"socket://"+DebugLog.remoteLogAddress));
			// Since writeUTF prefixes the encoded bytes with their length, the receiver can read
			// one whole message per connection.
			out.writeUTF(message);
		} catch (Exception e) {
			Log.e("Exception", "Scoket Error");
		} finally {
			// Closing the stream closes the socket, after a failed write too.
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
