/*
 * Handles a release on the dialog's cancel button. It resets the tavern's dialog and then returns
 * to the main menu (state 0) from states 1, 3 and 6, or to the result panel (state 2) from states
 * 5 and 7.
 */
package app.battle2;

import iptv.geom.TouchHandler;

/**
 * 弹窗: 取消按钮 → 关闭弹窗
 */
class BackClickListener implements TouchHandler {

    final TavernView tavern;

    BackClickListener(TavernView tavern) {
        this.tavern = tavern;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // The dialog is reset before the switch. It therefore closes even when the state matches
        // no case and false is returned.
        tavern.dialog.reset();
        switch (tavern.state) {
            case 1: // reset→主菜单
                tavern.setState((byte) 0);
                return true;
            case 3: // reset→主菜单
                tavern.setState((byte) 0);
                return true;
            case 5: // reset→4按钮面板
                tavern.setState((byte) 2);
                return true;
            case 6: // reset→主菜单
                tavern.setState((byte) 0);
                return true;
            case 7: // reset→4按钮面板
                tavern.setState((byte) 2);
                return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
