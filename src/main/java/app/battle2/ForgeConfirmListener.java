/*
 * Confirm button of ForgeScreen's result dialog; each release resets the dialog before acting.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ForgeConfirmListener implements TouchHandler {

	final ForgeScreen owner;

	ForgeConfirmListener(ForgeScreen owner) {
		this.owner = owner;
	}
	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.messageBox.reset();
		if (owner.forceFusion) {
			owner.canvas.setPendingStateAsync(owner.nextView, null);
		} else {
			// heroIndex is -1 when fuse found no unit matching the main hero, so the screen is
			// left.
			if (owner.heroIndex == -1) {
				owner.goBack();
			} else {
				owner.setLastState((byte) 0);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}

}
