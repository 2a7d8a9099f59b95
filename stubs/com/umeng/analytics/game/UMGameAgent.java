// Stand-in for the outside game-analytics SDK (UMGameAgent); it sends nothing and only logs when debug mode is on.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Every method here only writes to the log, and only after setDebugMode(true); the real analytics
 * SDK also records and reports sessions and events.
 */
public class UMGameAgent {
	private static boolean debug;

	private static void log(String what) {
		if (debug) {
			Log.d("UMGameAgent", what);
		}
	}

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void flush(Context context) {
		log("flush");
	}

	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}

	public static void onEvent(Context context, String event) {
		log("event " + event);
	}

	public static void startLevel(String level) {
		log("startLevel " + level);
	}

	public static void failLevel(String level) {
		log("failLevel " + level);
	}

	public static void finishLevel(String level) {
		log("finishLevel " + level);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		log("pay " + item + " x" + number);
	}

	public static void use(String item, int number, double price) {
		log("use " + item + " x" + number);
	}
}
