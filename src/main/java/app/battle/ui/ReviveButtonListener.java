/*
 * Handles the two revive-dialog buttons. Button 0 sets the HUD target slot to 2 and starts a
 * purchase request, and button 1 requests state 7. Any other index leaves the release unabsorbed.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class ReviveButtonListener implements TouchHandler {
	ReviveButtonListener(ReviveDialog parent,int idx){
		this.parent = parent;
		this.index = idx;
	}
	final private ReviveDialog parent;
	final private int index;

	@Override
	public boolean onPress(int action, int position) {
		return false;
	}

	@Override
	public boolean onRelease(int action, int position) {
		boolean absorbed = true;
		switch (this.index) {
		case 0:
			// targetSlot is set before requestBilling, so the purchase flow can read which slot to
			// act on.
			this.parent.game.hudLayer.targetSlot = 2;
			this.parent.game.requestBilling();
			break;
		case 1:
			this.parent.game.setPendingState((byte) 7);
			break;
		default:
			absorbed = false;
			break;
		}
		return absorbed;
	}

	@Override
	public boolean onDrag(int action, int position) {
		return false;
	}
}
