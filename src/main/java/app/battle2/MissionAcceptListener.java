/*
 * Mission panel touch handler: on release while the panel's viewState is 1, it sets viewState back
 * to 0 and claims the touch; otherwise it claims nothing.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class MissionAcceptListener implements TouchHandler {
	final MissionPanel owner;

	MissionAcceptListener(MissionPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		switch(this.owner.viewState) {
		case 1: {
			this.owner.setViewState(((byte)0));
			return true;
		}
		default: {
			return false;
		}
		}
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
