/*
 * Handler for the back button, registered only in STATE_IDLE; a release asks the canvas, through
 * returnToMain, for pending state 12.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ReturnHandler implements TouchHandler {

	final RecruitView owner;

	ReturnHandler(RecruitView view) {
		owner = view;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.returnToMain();
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}

}
