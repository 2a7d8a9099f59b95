/*
 * Cancel handler for the screen's tip dialog: press and drag are always accepted, and a release,
 * unless the screen is busy, resets the dialog and moves state 2 back to 0.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class BackButtonListener implements TouchHandler {
	final EquipScreen owner;

	BackButtonListener(EquipScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDrag(int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onPress(int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onRelease(int touchX, int touchY) {
		if (!owner.busy) {
			owner.tipDialog.reset();
			switch (owner.state) {
			case 2:
				// 返回上一层
				owner.setState((byte) 0);
				break;
			}
		}
		return true;
	}
}
