/*
 * Handles the single centered button of the treasure page's message dialogs. In states 5 and 6 it
 * closes the dialog and queues state 0; in other states it leaves the dialog open and returns
 * false.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class TreasureOkListener implements TouchHandler {
    final TreasurePage page;

    TreasureOkListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        boolean handled;
        switch (this.page.state) {
            // Unlike the two-button listeners, this one resets the dialog only inside a handled
            // state.
            case 5:
                this.page.dialog.reset();
                this.page.setLastState((byte) 0);
                handled = true;
                break;
            case 6:
                this.page.dialog.reset();
                this.page.setLastState((byte) 0);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
