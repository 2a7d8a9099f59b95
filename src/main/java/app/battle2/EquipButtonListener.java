/*
 * Handles the two bottom buttons of the equip screen, told apart by their build index: 0 opens the
 * detail page, 1 goes home.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class EquipButtonListener implements TouchHandler {
	private final byte buttonIndex;
	final EquipScreen owner;

	EquipButtonListener(EquipScreen owner, byte buttonIndex) {
		this.owner = owner;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public boolean onDrag(int touchX, int touchY) {
		return false;
	}

	@Override
	public boolean onPress(int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onRelease(int touchX, int touchY) {
		boolean handled = true;
		if (!owner.busy) {
			// While a treasure is being dragged the release does nothing and is reported as
			// unhandled; drags are always reported unhandled.
			if (owner.hoverIndex == Integer.MIN_VALUE) {
				switch (this.buttonIndex) {
				case 0:
					owner.openDetailPage();
					break;

				case 1:
					owner.goHome();
					break;
				}
			} else {
				handled = false;
			}
		}
		return handled;
	}
}
