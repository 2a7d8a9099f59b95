package mm.activation;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;

import app.battle2.ShopScene;

import iptv.core.GameTables;
import iptv.main.MainMIDlet;
import iptv.debug.DebugLog;

import operator.CarrierDetector;

/**
 * Wrapper around UMGameAgent; every call except openFeedback does nothing unless init enabled it.
 */
public class AnalyticsHelper {
	private static boolean enabled;

	public static void flush() {
		if (enabled) {
			UMGameAgent.flush(MainMIDlet.getInstance());
		}
	}

	/**
	 * Levels inside the JH_RW_TWO table are named with 1-based numbers, e.g. b=0, b2=2 gives "1" +
	 * JH_RW_TWO[0] + "-3" + USER_WEALTH[b3]; higher b becomes "13通天塔" + (b - 11), so b=12 gives
	 * "13通天塔1".
	 */
	public static void startLevel(int b, int b2, int b3) {
		String level;
		if (enabled) {
			if (b < GameTables.mountainNames.length - 1) {
				level = new StringBuilder().append(b + 1).append(
						GameTables.mountainNames[b]).append("-").append(b2 + 1)
						.append(GameTables.battleNames[b3]).toString();
			} else {
				level = "13通天塔" + (b - 11);
			}
			UMGameAgent.startLevel(level);
		}
	}

	public static void payOnce(int i) {
		if (enabled) {
			AnalyticsHelper.pay(i, 1);
		}
	}

	public static void pay(int i, int j) {
		if (enabled) {
			// i indexes both MON_COIN_ITEM and PRE_AK_LIST, so the two arrays must stay aligned.
			double price = ShopScene.MON_COIN_ITEM[i];
			UMGameAgent.pay(price, ShopScene.PRE_AK_LIST[i], j,
					ShopScene.MON_COIN_ITEM[i], ChannelCodes.getChannelCode());
		}
	}

	public static void init(Context context) {
		// Decided once; it stays off while carrier detection is pending, for operator 2, or when
		// DebugLog.paused is set.
		enabled = (!CarrierDetector.detectPending
				&& !CarrierDetector.isOperator(2) && !DebugLog.paused);
		if (enabled) {
			UMGameAgent.setDebugMode(DebugLog.verbose);
			UMGameAgent.init(context);
		}
	}

	public static void onEvent(String s) {
		if (enabled) {
			UMGameAgent.onEvent(MainMIDlet.getInstance(), s);
		}
	}

	/**
	 * Runs even when analytics is disabled.
	 */
	public static void openFeedback() {
		FeedbackAgent feedbackAgent = new FeedbackAgent(
				MainMIDlet.getInstance());
		feedbackAgent.startFeedbackActivity();
	}

	public static void failLevel(int b, int b2, int b3) {
		String level;
		if (enabled) {
			if (b < GameTables.mountainNames.length - 1) {
				level = new StringBuilder().append(b + 1).append(
						GameTables.mountainNames[b]).append("-").append(b2 + 1)
						.append(GameTables.battleNames[b3]).toString();
			} else {
				level = "13通天塔" + (b - 11);
			}
			UMGameAgent.failLevel(level);
		}
	}

	public static void useItemOnce(int i) {
		if (enabled) {
			AnalyticsHelper.useItem(i, 1);
		}
	}

	public static void useItem(int i, int j) {
		if (enabled) {
			double price = ShopScene.MON_COIN_ITEM[i];
			UMGameAgent.use(ShopScene.PRE_AK_LIST[i], j, price);
		}
	}

	public static void onPause(Context context) {
		if (enabled) {
			UMGameAgent.onPause(context);
		}
	}

	public static void finishLevel(int b, int b2, int b3) {
		String s;
		if (enabled) {
			if (b < GameTables.mountainNames.length - 1) {
				s = new StringBuilder().append(b + 1).append(
						GameTables.mountainNames[b]).append("-").append(b2 + 1)
						.append(GameTables.battleNames[b3]).toString();
			} else {
				s = new StringBuilder().append("13通天塔").append(b - 11)
						.toString();
			}
			UMGameAgent.finishLevel(s);
		}
	}

	public static void spendCoins(int i) {
		if (enabled) {
			UMGameAgent.use("金币", i, 1d);
		}
	}

	public static void onResume(Context context) {
		if (enabled) {
			UMGameAgent.onResume(context);
		}
	}

	public static void spendCoinsOnce(int i) {
		if (enabled) {
			UMGameAgent.use("金币", i, 1d);
		}
	}

}
