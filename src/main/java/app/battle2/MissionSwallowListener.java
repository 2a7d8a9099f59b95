/*
 * Handles touches for the mission panel. A release while viewState is 2 resets the dialog, builds
 * the fusion message and switches the panel to view state 1. Press, drag and every other state
 * return false.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class MissionSwallowListener implements TouchHandler {
    final MissionPanel screen;

    MissionSwallowListener(MissionPanel panel) {
        this.screen = panel;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return false;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        switch (this.screen.viewState) {
            case 2:
                this.screen.dialog.reset();
                // The message is built before setViewState(1) is called.
                this.screen.buildFusionMessage();
                this.screen.setViewState((byte) 1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return false;
    }
}
