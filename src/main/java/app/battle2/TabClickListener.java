/*
 * Handles releases on the three tab buttons of the treasure page; each listener is built with its
 * own index. Index 0 queues the spend confirmation (state 3) from states 0 or 2. Index 1 sends the
 * canvas to state 19 with fromWhere set to 8. Index 2 opens the main shop from state 0, or queues
 * state 0 from state 2.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

class TabClickListener implements TouchHandler {
    final TreasurePage page;
    private final int index;

    TabClickListener(TreasurePage treasurePage, int index) {
        this.page = treasurePage;
        this.index = index;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Every release returns true, even when the page state matches no case.
        switch (index) {
            case 0:
                switch (this.page.state) {
                    case 0:
                    case 2:
                        this.page.setLastState((byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                HashMap hashMap = new HashMap();
                hashMap.put("fromWhere", "8");
                page.canvas.setPendingStateAsync((byte) 19, hashMap);
                break;
            case 2:
                switch (this.page.state) {
                    case 0:
                        this.page.openMainShop();
                        break;
                    case 2:
                        this.page.setLastState((byte) 0);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
