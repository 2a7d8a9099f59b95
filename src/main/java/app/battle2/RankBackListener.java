/*
 * Handles the rank screen's back button. A release asks the canvas for state 7, passing null
 * parameters where the back key passes an empty map. Press and drag also report handled.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class RankBackListener implements TouchHandler {
    final RankScreen rank;

    RankBackListener(RankScreen rankScreen) {
        this.rank = rankScreen;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return true;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        this.rank.canvas.setPendingStateAsync((byte) 7, null);
        return true;
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return true;
    }
}
