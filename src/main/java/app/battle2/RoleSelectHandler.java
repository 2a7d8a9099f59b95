/*
 * Handler for a recruit card button, holding that card's index.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class RoleSelectHandler implements TouchHandler {

	final RecruitView owner;
	private final byte role;

	RoleSelectHandler(RecruitView view, byte r) {
		owner = view;
		role = r;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// selectedRole must be set first, because the STATE_CONFIRM set-up reads it for the cost
		// and the hero name.
		owner.selectedRole = role;
		owner.setState(RecruitView.STATE_CONFIRM);
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}

}
