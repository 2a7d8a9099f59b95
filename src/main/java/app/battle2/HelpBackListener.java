/*
 * Touch handler for the help screen's back button: releasing on it asks the owning screen to
 * return to the menu.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class HelpBackListener implements TouchHandler {
	final HelpScreen owner;
	HelpBackListener(HelpScreen owner) {
		this.owner = owner;
	}
	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.backToMenu();			
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
