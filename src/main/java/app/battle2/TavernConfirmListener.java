/*
 * Handles a release on the dialog's confirm button. After resetting the dialog, states 1 and 3
 * roll new heroes and show the result panel. State 6 opens shop entry 5 through canvas state 3,
 * and state 7 queues canvas state 14. State 5 returns true without changing state.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

/**
 * 弹窗: 确认按钮
 */
class TavernConfirmListener implements TouchHandler {

    final TavernView tavern;

    TavernConfirmListener(TavernView tavern) {
        this.tavern = tavern;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        tavern.dialog.reset();
        switch (tavern.state) {
            case 1:
            case 3:
                // The dialog state doubles as initRoles's pay mode. Confirming in state 3
                // therefore rolls with the higher star weights and adds 10 points, while state 1
                // adds 5.
                tavern.initRoles(tavern.state);
                tavern.setState((byte) 2);
                return true;
            case 5:
                return true;
            case 6: {
                HashMap data = new HashMap();
                data.put("shopIndex", "5");
                tavern.canvas.setPendingStateAsync((byte) 3, data);
                return true;
            }
            case 7: {
                // The camp is full: the forge, on the first hero, fuses heroes to make room.
                HashMap data = new HashMap();
                data.put("index", "0");
                tavern.canvas.setPendingStateAsync((byte) 14, data);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
