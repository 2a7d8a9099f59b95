/*
 * Release action for one of the city's menu buttons, chosen by the index that
 * CityScreen.initButtons passes in. Index 0 opens the exit dialog, 1 requests canvas state 2, and
 * 2 opens the website for operator 2 or requests state 23 otherwise.
 */
package app.battle2;

import iptv.geom.TouchHandler;
import operator.CarrierDetector;

class MenuButtonListener implements TouchHandler {
	final CityScreen owner;
	private final int index;

	MenuButtonListener(CityScreen owner, int index) {
		super();
		this.owner = owner;
		this.index = index;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		switch(this.index) {
		case 0: {
			this.owner.showDialog();
			break;
		}
		case 1: {
			this.owner.canvas.setPendingStateAsync(((byte)2), null);
			break;
		}
		case 2: {
			if(CarrierDetector.isOperator(2)) {
				this.owner.openWebsite();
			}
			else {
				this.owner.canvas.setPendingStateAsync(((byte)23), null);
			}	

			break;
		}
		}

		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
