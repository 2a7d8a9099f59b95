package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Primary dialog button. It acts on the confirm (3), fusion (4) and no-coins (7) states.
 */
class TreasureConfirmListener implements TouchHandler {
    final TreasurePage page;

    TreasureConfirmListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int i, int i2) {
        return false;
    }

    @Override
    public boolean onRelease(int i, int i2) {
        boolean z = false;
        // The dialog is reset before acting in any state.
        this.page.dialog.reset();
        switch (this.page.state) {
            case 3:
                this.page.openTreasure();
                z = true;
                break;
            case 4:
                this.page.showResult();
                z = true;
                break;
            case 7:
                this.page.openShop();
                z = true;
                break;
        }
        // Returns false when the state has no primary action.
        return z;
    }

    @Override
    public boolean onDrag(int i, int i2) {
        return false;
    }
}
