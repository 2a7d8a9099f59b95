/*
 * Handles the shop button of the low-coin dialog. Unless the screen is busy, a release resets the
 * dialog and, in state 2, asks the canvas for state 3 with shopIndex "1".
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

class SwallowShopListener implements TouchHandler {
	final SwallowScreen owner;

	SwallowShopListener(final SwallowScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		if (owner.busy){
			return true;
		}
		owner.shopPanel.reset();
		switch(owner.state){
		case 2:
			HashMap params = new HashMap();
			params.put("shopIndex", "1");
			owner.canvas.setPendingStateAsync((byte) 3, params);
			break;
		
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}

}
