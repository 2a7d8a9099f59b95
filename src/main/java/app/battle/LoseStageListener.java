package app.battle;

import iptv.geom.TouchHandler;

/**
 * "Cancel" button of the dialog shown when a paid battle item has run out (state 20): back to the
 * battle.
 */
class LoseStageListener implements TouchHandler {
	final BattleStage stage;

	LoseStageListener(BattleStage stage) {
		this.stage = stage;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// Returns the battle to state 2 through its pending state; press and drag stay unclaimed.
		stage.setPendingState((byte) 2);
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
