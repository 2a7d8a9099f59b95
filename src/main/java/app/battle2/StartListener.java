/*
 * Left button of the heal offer: it claims gestures only while the popup is shown; a release in
 * BUY_OPTIONS closes the popup and starts the purchase, and elsewhere it reports the release as
 * unhandled.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class StartListener implements TouchHandler {
	final HeroSelectScreen owner;

	StartListener(HeroSelectScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return owner.dialog.isShown();
	}

	@Override
	public boolean onRelease(int x, int y) {
		boolean boolResult = true;
		switch (owner.state) {
		case HeroSelectScreen.BUY_OPTIONS:
			owner.dialog.reset();
			owner.requestPurchase();
			break;
		default:
			boolResult = false;
			break;
		}
		return boolResult;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return owner.dialog.isShown();
	}
}
