/*
 * Closes the treasure page's yes/no dialog on release and, in states 3, 4 and 7, queues a return
 * to state 0 through setLastState; in other states it returns false.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class CancelButtonListener implements TouchHandler {
    final TreasurePage page;

    CancelButtonListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        boolean handled = true;
        // The dialog is reset on every release, whatever the state.
        this.page.dialog.reset();
        switch (this.page.state) {
            case 3:
            case 4:
            case 7:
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
        return true;
    }
}
