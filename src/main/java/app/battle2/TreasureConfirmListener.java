/*
 * Handles the confirm button of the treasure page's yes/no dialog and picks the action by page
 * state: 3 starts a search, 4 fuses the duplicate treasure and 7 opens the shop.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class TreasureConfirmListener implements TouchHandler {
    final TreasurePage page;

    TreasureConfirmListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        boolean handled = false;
        // Closes the dialog on every release, before the state check; states without a case return
        // false.
        this.page.dialog.reset();
        switch (this.page.state) {
            case 3:
                this.page.openTreasure();
                handled = true;
                break;
            case 4:
                this.page.showResult();
                handled = true;
                break;
            case 7:
                this.page.openShop();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
