/*
 * Touch handler that accepts every press, release and drag without acting; the right arrow uses
 * it, so that button's own state drives scrolling.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class AcceptAllListener implements TouchHandler {
	final CityScreen owner;

	AcceptAllListener(CityScreen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
