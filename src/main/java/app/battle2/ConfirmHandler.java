/*
 * Handler for the single close button, which setState registers only in STATE_ERROR_EXISTS. On
 * release it clears the dialog and acts by the view's state, and it reports handled only when it
 * forwards to canvas state 14.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

class ConfirmHandler implements TouchHandler {

    final RecruitView owner;

	ConfirmHandler(RecruitView view) {
        owner = view;
    }

	@Override
	public boolean onPress(int x, int y) {
        return false;
    }

	@Override
	public boolean onRelease(int x, int y) {
		boolean handled = false;
		owner.messageBox.reset();
		switch (owner.state) {
		case RecruitView.STATE_ERROR_FULL: {
			owner.setState(RecruitView.STATE_IDLE);
			break;
		}
		case RecruitView.STATE_ERROR_EXISTS: {
			HashMap map = new HashMap();
			map.put("force", "fuck");
			map.put("nextView", "12");
			// selectedIndex is the roster slot of the matching unit that RecruitHandler found,
			// passed on as a string.
			map.put("index", String.valueOf(owner.selectedIndex));
			owner.canvas.setPendingStateAsync((byte) 14, map);

			handled = true;
			break;
		}
		}
		return handled;
    }

	@Override
	public boolean onDrag(int x, int y) {
        return false;
    }

}
