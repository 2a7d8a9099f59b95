/*
 * Touch handler for the help screen's next button: release advances one page, and drag, unlike
 * press, returns false.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class HelpNextListener implements TouchHandler {
	final HelpScreen owner;

	HelpNextListener(HelpScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.nextPage();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
