/*
 * Touch handler for one of BattleStageScreen's two buttons: index 0 queues state 17 with the
 * screen's params and index 1 returns to state 13. All three callbacks return true.
 */
package app.battle2;

class StageButtonListener implements iptv.geom.TouchHandler {
	private final byte buttonIndex;
	final BattleStageScreen owner;

	StageButtonListener(BattleStageScreen battleStageScreen, byte buttonIndex) {
		this.owner = battleStageScreen;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// Any index other than 0 or 1 does nothing.
		switch (this.buttonIndex) {
			case 0:
				this.owner.canvas.setPendingStateAsync((byte) 17, this.owner.params);
				break;
			case 1:
				this.owner.returnToMenu();
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
