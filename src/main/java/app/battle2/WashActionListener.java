/*
 * Handles release on the dialog's left button after resetting the dialog: in the cost prompt
 * (state 1) it runs the wash, in the not-enough-coins prompt (state 2) it queues canvas state 3
 * with shopIndex "2", and otherwise it leaves the event unconsumed.
 */
package app.battle2;

import java.util.HashMap;

class WashActionListener implements iptv.geom.TouchHandler {

    final WashScreen screen;

    WashActionListener(WashScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return false; }

    @Override
    public boolean onRelease(int x, int y) {
        screen.dialog.reset();
        switch (screen.state) {
            case 1:
                screen.washAttributes();
                return true;
            case 2:
                HashMap params = new HashMap();
                params.put("shopIndex", "2");
                screen.canvas.setPendingStateAsync((byte) 3, params);
                return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) { return false; }
}
