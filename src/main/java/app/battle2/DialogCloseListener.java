/*
 * Handles a release on the dialog's single centre button. After resetting the dialog, it returns
 * true in states 1, 3 and 5 without changing state. State 7 goes back to the result panel. State 8
 * queues canvas state 14 with a map that carries nextView 12 and the tavern's selectedIndex.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

/**
 * 弹窗单按钮: 关闭弹窗并按状态跳转
 */
class DialogCloseListener implements TouchHandler {

    final TavernView tavern;

    DialogCloseListener(TavernView tavern) {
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
            case 5:
                return true;
            case 7:
                tavern.setState((byte) 2);
                return true;
            case 8:
                HashMap data = new HashMap();
                data.put("force", "fuck");
                data.put("nextView", "12");
                // String concatenation turns selectedIndex into text, so every value in this map
                // is a String.
                data.put("index", tavern.selectedIndex + "");
                tavern.canvas.setPendingStateAsync((byte) 14, data);
                return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
