package app.battle2;

import java.util.HashMap;

import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

/**
 * What the screen tests share: a new game in a known state (the game's statics outlive one test),
 * and a look at MainCanvas's touch list.
 */
final class ScreenFixture {
	private ScreenFixture() {
	}

	/**
	 * A new game (three heroes at level 1, infantry and cavalry at level 1), with the given coins,
	 * no items, the gift panel at its first step and every first-visit guide and side-mission tip
	 * already seen.
	 */
	static void newGame(int coins) {
		GameProgress.initGame();
		// Adding the difference sets the coins exactly, up or down: from 300, newGame(1000) adds
		// 700.
		GameProgress.addGold(coins - GameProgress.getCoins());
		for (int i = 0; i < 6; i++) {
			// Items 0 to 5 are cleared by subtracting each one's own count.
			GameProgress.addItemCount(i, -GameProgress.getItemCount(i));
		}
		GameProgress.addBonus(-GameProgress.getBonus());
		for (int i = 0; i < 8; i++) {
			GameProgress.setTutorialFlag(i, 1);
			GameProgress.setTipFlag(i, 1);
		}
		for (int i = 0; i < GameProgress.getSoldierTypeCount(); i++) {
			// Soldier exp is cleared, so the training's exp arithmetic starts at 0.
			GameProgress.addSoldierExp(i, -GameProgress.getSoldierExp(i));
		}
	}

	static HashMap params(String... keyValues) {
		HashMap map = new HashMap();
		// A trailing key without a value is dropped.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Whether the button is in the touch list, i.e. live for taps. */
	static boolean live(Button button) {
		return MainCanvas.getInstance().touchClips.contains(button);
	}

	/** Waits for the state to be loaded; fails the test if it never is. */
	static void expectState(int state) {
		if (!GameHarness.waitForState(state, GameHarness.TIMEOUT_MS)) {
			throw new AssertionError("state " + state + " not reached; screenState="
					+ MainCanvas.getInstance().screenState);
		}
		// Two more frames let the new screen run before the test taps it.
		GameHarness.waitFrames(2);
	}
}
