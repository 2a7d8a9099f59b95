/*
 * Next-page button: a release moves the screen's page index forward while it is below pageCount
 * and reports handled only then; press and drag are always accepted.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class NextPageListener implements TouchHandler {
	final EquipScreen owner;

	NextPageListener(EquipScreen owner) {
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
		boolean handled = false;
		if (owner.pageIndex < owner.pageCount) {
			owner.pageIndex++;
			handled = true;
		}
		return handled;
	}
}
