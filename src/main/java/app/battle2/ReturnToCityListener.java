/*
 * Cancel handler for the city's exit dialog: a release calls changeState(0) directly, which tears
 * down the dialog and restores the city's touch buttons at once.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ReturnToCityListener implements TouchHandler {
	final CityScreen owner;

	ReturnToCityListener(CityScreen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		this.owner.changeState(((byte)0));
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
