/*
 * Right button of the heal offer: it claims gestures only while the popup is shown, and on release
 * closes the popup and queues a return to hero selection.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class BackListener implements TouchHandler {
	final HeroSelectScreen owner;

	BackListener(HeroSelectScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return owner.dialog.isShown();
	}

	@Override
	public boolean onRelease(int x, int y) {
		boolean handled = false;
		if (owner.dialog.isShown()) {
			owner.dialog.reset();
			owner.setPendingState(HeroSelectScreen.SELECT_HERO);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return owner.dialog.isShown();
	}
}
