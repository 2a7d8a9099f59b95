/*
 * Accepts every press, release and drag without acting; the city's left arrow uses it, so its
 * button's pressed and hovered state drives scrolling.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class LeftArrowListener implements TouchHandler {
	final CityScreen owner;

	LeftArrowListener(CityScreen owner) {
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
