/*
 * Previous-page button: a release moves the screen's page index back while it is above 0 and
 * reports handled only then; press and drag are always accepted.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class PrevPageListener implements TouchHandler {	
	final EquipScreen owner;

	PrevPageListener(EquipScreen owner) {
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
		if (owner.pageIndex > 0) {
			owner.pageIndex--;
			handled = true;
		}
		return handled;
	}
}
