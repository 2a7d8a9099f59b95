/*
 * Handles the rank screen's previous button. A release calls prevPage, which never takes the
 * offset below 0. Press, release and drag all return true.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class RankPrevListener implements TouchHandler {
    final RankScreen rank;

    RankPrevListener(RankScreen rankScreen) {
        this.rank = rankScreen;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return true;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        this.rank.prevPage();
        return true;
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return true;
    }
}
