/*
 * Dismisses the yes/no dialog and queues state 0 from the prompt states 1, 3, 5 and 6.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class UpgradeCancelListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    UpgradeCancelListener(HeroUpgradeScreen heroUpgradeScreen) {
        this.screen = heroUpgradeScreen;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Skipped while changeState runs. Otherwise the dialog is reset in any state, but only the
        // four prompt states queue a return to state 0; in other states the screen keeps its
        // current state.
        if (!this.screen.busy) {
            this.screen.dialog.reset();
            switch (this.screen.state) {
                case 1:
                    this.screen.setPendingState((byte) 0);
                    break;
                case 3:
                    this.screen.setPendingState((byte) 0);
                    break;
                case 5:
                    this.screen.setPendingState((byte) 0);
                    break;
                case 6:
                    this.screen.setPendingState((byte) 0);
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
