package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Panel touch listener; on release it hands control to the owner's attachCloseButton.
 */
class ResetSelectionListener implements TouchHandler {
	final MissionPanel owner;

	ResetSelectionListener(MissionPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		this.owner.attachCloseButton();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
