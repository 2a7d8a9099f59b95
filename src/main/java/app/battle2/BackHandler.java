/*
 * Handler behind the dialog's cancel button: a release clears the dialog and returns the view to
 * STATE_IDLE, which registers the card, pager and back buttons again.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class BackHandler implements TouchHandler {

    final RecruitView owner;

	BackHandler(RecruitView view) {
        owner = view;
    }

	@Override
	public boolean onPress(int x, int y) {
        return false;
    }

	@Override
	public boolean onRelease(int x, int y) {
		owner.messageBox.reset();
		owner.setState(RecruitView.STATE_IDLE);
		return true;
    }

	@Override
	public boolean onDrag(int x, int y) {
        return false;
    }

}
