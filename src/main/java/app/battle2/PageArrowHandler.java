/*
 * Turns a release on one of the two pager buttons into a page change on the view: index 0 goes
 * back, index 1 goes forward, and any other index does nothing.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class PageArrowHandler implements TouchHandler {

	final RecruitView owner;
	private final int index;

	PageArrowHandler(RecruitView view, int idx) {
        owner = view;
        index = idx;
    }

	@Override
	public boolean onPress(int x, int y) {
        return true;
    }

	@Override
	public boolean onRelease(int x, int y) {
		switch (index) {
		case 0:
			owner.prevPage();
			break;
		case 1:
			owner.nextPage();
			break;
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
        return true;
    }

}
