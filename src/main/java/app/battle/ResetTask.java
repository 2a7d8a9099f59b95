package app.battle;

import iptv.core.GameProgress;

/**
 * Runs after a won battle, off the render thread: saves the progress again once the rewards
 * counted during the battle (hero and soldier experience, missions) have all been applied.
 */
class ResetTask implements Runnable {
	/**
	 * The stage argument is not kept; run only saves the progress.
	 */
	ResetTask(BattleStage stage) {
	}

	@Override
	public void run() {
		GameProgress.saveState();
	}
}
