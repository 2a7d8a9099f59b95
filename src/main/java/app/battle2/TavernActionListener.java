/*
 * Handles releases on the tavern's main-menu buttons. Each button gets its own listener, and the
 * action index given at construction picks the behaviour. Action 0 queues canvas state 18 and
 * action 3 leaves through exit. Actions 1 and 2 recruit: each spends one unit of item 4 or item 5,
 * rolls two heroes with initRoles using pay mode 1 or 3, and shows the result panel (state 2).
 * With no item left, they open the shop prompt (state 6) instead.
 */
package app.battle2;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import mm.activation.AnalyticsHelper;

/**
 * 主界面按钮点击
 */
class TavernActionListener implements TouchHandler {

    private final int action;
    final TavernView tavern;

    TavernActionListener(TavernView tavern, int action) {
        this.tavern = tavern;
        this.action = action;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        switch (action) {
            case 0:
                tavern.canvas.setPendingStateAsync((byte) 18, null);
                break;
            case 1:
                // Once tutorial flag 3 is set, the paid path applies. Before that, the first
                // recruit costs nothing, takes the fixed guide heroes from initRoles and hides the
                // guide hand.
                if (GameProgress.getTutorialFlag(3) != 0) {
                    if (GameProgress.getItemCount(4) > 0) {
                        // The item is deducted and its use reported before initRoles, which saves
                        // progress at its end.
                        GameProgress.addItemCount(4, -1);
                        AnalyticsHelper.useItemOnce(4);
                        tavern.initRoles((byte) 1);
                        tavern.setState((byte) 2);
                    } else tavern.setState((byte) 6);
                } else {
                    tavern.initRoles((byte) 1);
                    tavern.setState((byte) 2);
                    tavern.canvas.teachHand.hide();
                }
                break;
            case 2:
                if (GameProgress.getItemCount(5) > 0) {
                    GameProgress.addItemCount(5, -1);
                    AnalyticsHelper.useItemOnce(5);
                    tavern.initRoles((byte) 3);
                    tavern.setState((byte) 2);
                } else tavern.setState((byte) 6);
                break;
            case 3:
                tavern.exit();
                break;
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
