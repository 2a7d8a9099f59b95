/*
 * Routes a release of the unlock popup's button to RoleUnlockPopup.goNext. Presses are not
 * absorbed.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class RoleUnlockButtonListener implements TouchHandler {
	RoleUnlockButtonListener(RoleUnlockPopup parent){
		this.parent = parent;
	}
	final private RoleUnlockPopup parent;
	
	@Override
	public boolean onPress(int action, int position) {
		return false;
	}

	@Override
	public boolean onRelease(int action, int position) {
		this.parent.goNext();
		return true;
	}

	@Override
	public boolean onDrag(int action, int position) {
		return false;
	}
}
