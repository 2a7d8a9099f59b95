/*
 * Handles the rank screen's next button. A release calls nextPage, and pageCount limits how far it
 * goes. Release and drag return false; press returns true.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class RankNextListener implements TouchHandler {
    final RankScreen rank;

    RankNextListener(RankScreen rankScreen) {
        this.rank = rankScreen;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return true;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        this.rank.nextPage();
        return false;
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return false;
    }
}
