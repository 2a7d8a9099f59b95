/*
 * Forwards game events to UMGameAgent: level start, fail and finish, purchases, item and coin use,
 * custom events, and pause and resume. It also opens a feedback screen. init decides once, from
 * carrier detection and debug state, whether reporting is enabled. Every method except
 * openFeedback checks that flag and does nothing while it is false, so calls made before init
 * report nothing. Level names are built from GameTables entries, and item prices and names come
 * from matching ShopScene arrays.
 */
package mm.activation;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;

import app.battle2.ShopScene;

import iptv.core.GameTables;
import iptv.main.MainMIDlet;
import iptv.debug.DebugLog;

import operator.CarrierDetector;

public class AnalyticsHelper {
	/**
	 * False by default and set only by init. While it is false, every method except openFeedback
	 * is a no-op.
	 */
	private static boolean enabled;

	public static void flush() {
		if (enabled) {
			UMGameAgent.flush(MainMIDlet.getInstance());
		}
	}

	/**
	 * Levels inside the mountainNames table are named with 1-based numbers, e.g. build=0,
	 * stage=2 gives "1" + mountainNames[0] + "-3" + battleNames[type]; a higher build
	 * becomes "13通天塔" + (build - 11), so build=12 gives "13通天塔1".
	 */
	public static void startLevel(int build, int stage, int type) {
		String level;
		if (enabled) {
			// The last mountainNames entry is never used by this branch: any build equal to or
			// above length - 1 takes the tower name instead.
			if (build < GameTables.mountainNames.length - 1) {
				level = new StringBuilder().append(build + 1).append(
						GameTables.mountainNames[build]).append("-").append(stage + 1)
						.append(GameTables.battleNames[type]).toString();
			} else {
				level = "13通天塔" + (build - 11);
			}
			UMGameAgent.startLevel(level);
		}
	}

	public static void payOnce(int item) {
		if (enabled) {
			AnalyticsHelper.pay(item, 1);
		}
	}

	public static void pay(int item, int count) {
		if (enabled) {
			// item indexes both MON_COIN_ITEM and PRE_AK_LIST, so the two arrays must stay aligned.
			double price = ShopScene.MON_COIN_ITEM[item];
			// The price goes in both as the first argument and as the raw MON_COIN_ITEM entry in
			// fourth place. The last argument is the carrier-based channel code, which is -1 for
			// an unknown carrier.
			UMGameAgent.pay(price, ShopScene.PRE_AK_LIST[item], count,
					ShopScene.MON_COIN_ITEM[item], ChannelCodes.getChannelCode());
		}
	}

	public static void init(Context context) {
		// Reporting stays off while carrier detection is pending, when the operator is type 2, or
		// when DebugLog.paused is set. The flag is not re-evaluated later, so init has to run
		// after detection has finished.
		enabled = (!CarrierDetector.detectPending
				&& !CarrierDetector.isOperator(2) && !DebugLog.paused);
		if (enabled) {
			UMGameAgent.setDebugMode(DebugLog.verbose);
			UMGameAgent.init(context);
		}
	}

	public static void onEvent(String event) {
		if (enabled) {
			UMGameAgent.onEvent(MainMIDlet.getInstance(), event);
		}
	}

	public static void openFeedback() {
		// Does not check enabled, so feedback opens even when reporting is off.
		FeedbackAgent feedbackAgent = new FeedbackAgent(
				MainMIDlet.getInstance());
		feedbackAgent.startFeedbackActivity();
	}

	public static void failLevel(int build, int stage, int type) {
		String level;
		if (enabled) {
			// Uses the same naming rule as startLevel. For example, build=1, stage=0 gives "2" +
			// mountainNames[1] + "-1" + battleNames[type].
			if (build < GameTables.mountainNames.length - 1) {
				level = new StringBuilder().append(build + 1).append(
						GameTables.mountainNames[build]).append("-").append(stage + 1)
						.append(GameTables.battleNames[type]).toString();
			} else {
				level = "13通天塔" + (build - 11);
			}
			UMGameAgent.failLevel(level);
		}
	}

	public static void useItemOnce(int item) {
		if (enabled) {
			AnalyticsHelper.useItem(item, 1);
		}
	}

	public static void useItem(int item, int count) {
		if (enabled) {
			double price = ShopScene.MON_COIN_ITEM[item];
			// Unlike pay, use takes the item name first, then the count, then the unit price from
			// MON_COIN_ITEM.
			UMGameAgent.use(ShopScene.PRE_AK_LIST[item], count, price);
		}
	}

	public static void onPause(Context context) {
		if (enabled) {
			UMGameAgent.onPause(context);
		}
	}

	public static void finishLevel(int build, int stage, int type) {
		String level;
		if (enabled) {
			if (build < GameTables.mountainNames.length - 1) {
				level = new StringBuilder().append(build + 1).append(
						GameTables.mountainNames[build]).append("-").append(stage + 1)
						.append(GameTables.battleNames[type]).toString();
			} else {
				// Gives the same text as the concatenation in startLevel and failLevel; for
				// example, build=13 gives "13通天塔2".
				level = new StringBuilder().append("13通天塔").append(build - 11)
						.toString();
			}
			UMGameAgent.finishLevel(level);
		}
	}

	public static void spendCoins(int amount) {
		if (enabled) {
			// Coins are reported as an item named "金币", with amount as the count and a unit price
			// of 1.
			UMGameAgent.use("金币", amount, 1d);
		}
	}

	public static void onResume(Context context) {
		if (enabled) {
			UMGameAgent.onResume(context);
		}
	}

	public static void spendCoinsOnce(int amount) {
		if (enabled) {
			// Makes the same call as spendCoins and passes amount through unchanged.
			UMGameAgent.use("金币", amount, 1d);
		}
	}

}
