/*
 * Handles touches for the mission panel. A release while viewState is 2 resets the dialog, moves
 * the panel back to view state 0 and reports the touch handled. In any other state, and on press
 * or drag, it returns false.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class MissionDeclineListener implements TouchHandler {
    final MissionPanel screen;

    MissionDeclineListener(MissionPanel panel) {
        this.screen = panel;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return false;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        boolean result = false;
        switch (this.screen.viewState) {
            case 2:
                this.screen.dialog.reset();
                this.screen.setViewState((byte) 0);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return false;
    }
}
