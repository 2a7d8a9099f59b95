/*
 * Confirm handler for the city's exit dialog: a release ends the game through MainMIDlet, and
 * presses and drags are not claimed.
 */
package app.battle2;

import iptv.geom.TouchHandler;
import iptv.main.MainMIDlet;

class ExitConfirmListener implements TouchHandler {
	final CityScreen owner;

	ExitConfirmListener(CityScreen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		MainMIDlet.getInstance().exitGame(true);
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
