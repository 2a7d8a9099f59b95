/*
 * Routes a release on one of the screen's bottom-row action buttons to a HeroUpgradeScreen method,
 * chosen by the action code fixed at construction. Presses and drags are taken as handled but do
 * nothing.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ActionButtonListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    private final byte action;

    ActionButtonListener(HeroUpgradeScreen heroUpgradeScreen, byte action) {
        this.screen = heroUpgradeScreen;
        this.action = action;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Releases are ignored while changeState runs, so a tap cannot queue work halfway through
        // a transition. Codes 1 and 4 only queue the coin and peach prompt states 1 and 3. Codes
        // 0, 2, 3 and 5 hand off to another canvas state. Any other code does nothing, but the
        // release is still reported as handled.
        if (!this.screen.busy) {
            switch (this.action) {
                case 0:
                    this.screen.openGeneralPage();
                    break;
                case 1:
                    this.screen.setPendingState((byte) 1);
                    break;
                case 2:
                    this.screen.openGeneralList();
                    break;
                case 3:
                    this.screen.openSkillPage();
                    break;
                case 4:
                    this.screen.setPendingState((byte) 3);
                    break;
                case 5:
                    this.screen.openShop();
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
