/*
 * Dismiss button of the failed-purchase popup: it ignores press and drag, and each release closes
 * the popup and queues a return to hero selection.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class CancelListener implements TouchHandler {
	final HeroSelectScreen owner;

	CancelListener(HeroSelectScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.dialog.reset();
		owner.setPendingState(HeroSelectScreen.SELECT_HERO);
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
