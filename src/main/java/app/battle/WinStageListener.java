package app.battle;

import iptv.geom.TouchHandler;

/**
 * "Buy" button of the dialog shown when a paid battle item has run out (state 20): orders it.
 */
class WinStageListener implements TouchHandler {
	final BattleStage stage;

	WinStageListener(BattleStage stage) {
		this.stage = stage;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// The order is made on release only; press and drag return false, leaving them to other
		// handlers.
		stage.requestBilling();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
