package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Cancel button for the confirm, fusion and no-coins states. It returns to idle.
 */
class CancelButtonListener implements TouchHandler {
    final TreasurePage page;

    CancelButtonListener(TreasurePage treasurePage) {
        this.page = treasurePage;
    }

    @Override
    public boolean onPress(int i, int i2) {
        return true;
    }

    @Override
    public boolean onRelease(int i, int i2) {
        boolean z = true;
        // The dialog is reset even when the touch is not consumed.
        this.page.dialog.reset();
        switch (this.page.state) {
            case 3:
            case 4:
            case 7:
                this.page.setLastState((byte) 0);
                z = true;
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    @Override
    public boolean onDrag(int i, int i2) {
        return true;
    }
}
