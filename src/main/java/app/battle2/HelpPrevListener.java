/*
 * Touch handler for the help screen's previous button: releasing it steps the owning screen back
 * one page, stopping at zero.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class HelpPrevListener implements TouchHandler {
	final HelpScreen owner;

	HelpPrevListener(HelpScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.prevPage();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
