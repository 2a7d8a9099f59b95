/*
 * Handles the swallow screen's two tab buttons: action 0 confirms the swallow and action 1 leaves
 * the screen.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class TabButtonListener implements TouchHandler {
	final SwallowScreen owner;
	private final byte action;

	TabButtonListener(final SwallowScreen owner, final byte action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		if (owner.busy)
			return true;
		else if (owner.selectedIndex != Integer.MIN_VALUE)
			return false;
		switch (this.action) {
		case 0:
			owner.confirmSwallow();
			break;
		case 1:
			owner.exitToPrevious();
			break;
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}

}
