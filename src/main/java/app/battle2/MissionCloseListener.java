package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Close button of the mission panel; on release the owner closes the panel.
 */
class MissionCloseListener implements TouchHandler {
	final MissionPanel owner;

	MissionCloseListener(MissionPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// Closes in every view state, unlike the accept and decline buttons, which check viewState
		// first.
		this.owner.closePanel();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
