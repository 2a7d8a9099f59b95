package app.battle;

import iptv.core.GameProgress;

/**
 * Runs after a lost battle, off the render thread: saves what the battle changed (the hero's
 * injury time, the soldiers' experience, the missions).
 */
class FinishTask implements Runnable {
	/**
	 * The stage argument is not kept; run only saves the progress.
	 */
	FinishTask(BattleStage stage) {
	}

	@Override
	public void run() {
		GameProgress.saveState();
	}
}
