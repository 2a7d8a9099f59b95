/*
 * Handles release on the dialog's right button: from either prompt state, 1 or 2, it resets the
 * dialog and returns WashScreen to state 0, restoring the wash and exit buttons; other states
 * leave the event unconsumed.
 */
package app.battle2;

class WashCancelListener implements iptv.geom.TouchHandler {

    final WashScreen screen;

    WashCancelListener(WashScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return false; }

    @Override
    public boolean onRelease(int x, int y) {
        screen.dialog.reset();
        switch (screen.state) {
            case 1:
                screen.setState((byte) 0);
                return true;
            case 2:
                screen.setState((byte) 0);
                return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) { return false; }
}
