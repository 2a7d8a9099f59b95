package app.battle2;

import iptv.core.GameConfig;
import iptv.geom.TouchHandler;

import java.util.HashMap;

/**
 * Every press, release and drag returns true, so the touch is consumed whatever the index. An
 * index other than 0 or 1 does nothing else.
 */
class PauseMenuButtonListener implements TouchHandler {
    final BattlePauseMenu menu;
    private final byte index;

    PauseMenuButtonListener(BattlePauseMenu menuScreen, byte idx) {
        this.menu = menuScreen;
        this.index = idx;
    }

    @Override
    public boolean onPress(int touchX, int touchY) {
        return true;
    }

    @Override
    public boolean onRelease(int touchX, int touchY) {
        // Index 0 only closes the menu. Index 1 also flags the battle stage to exit, turns debug
        // mode off and asks the canvas for state 7 with empty parameters.
        switch (this.index) {
            case 0:
                this.menu.finish();
                break;
            case 1:
                this.menu.canvas.battleStage.battleActive = true;
                this.menu.finish();
                GameConfig.debugMode = false;
                this.menu.canvas.setPendingStateAsync((byte) 7, new HashMap());
                break;
        }
        return true;
    }

    @Override
    public boolean onDrag(int touchX, int touchY) {
        return true;
    }
}
