package app.battle2;

import iptv.geom.TouchHandler;

/**
 * OK button for the fusion result (5) and the mission dialog (6). It closes the dialog and returns
 * to idle.
 */
class TreasureOkListener implements TouchHandler {
    final TreasurePage page;

    TreasureOkListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int i, int i2) {
        return false;
    }

    @Override
    public boolean onRelease(int i, int i2) {
        boolean z;
        switch (this.page.state) {
            case 5:
                this.page.dialog.reset();
                this.page.setLastState((byte) 0);
                z = true;
                break;
            case 6:
                this.page.dialog.reset();
                this.page.setLastState((byte) 0);
                z = true;
                break;
            default:
                // Any other state leaves the dialog open and does not consume the touch.
                z = false;
                break;
        }
        return z;
    }

    @Override
    public boolean onDrag(int i, int i2) {
        return false;
    }
}
