/*
 * Sends every message to the remote logger on a new thread, prefixed with "1" for exceptions or
 * "0" otherwise, then "sb250".
 */
package iptv.debug;

public class RemoteLogger {

	public static void sendAsync(String msg){
	     
		Thread t = new Thread(new SocketLogTask(msg));
	       t.start();
	}

	public static void sendTagged(String message, boolean isException) {
		sendAsync((isException ? "1" : "0") + "sb250" + message);

	}

}
