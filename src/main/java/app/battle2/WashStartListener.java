/*
 * Handles release on the wash button: from state 0 it moves WashScreen to state 1, opening the
 * 6000-coin confirmation dialog; elsewhere the release is left unconsumed.
 */
package app.battle2;

class WashStartListener implements iptv.geom.TouchHandler {

    final WashScreen screen;

    WashStartListener(WashScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return false; }

    @Override
    public boolean onRelease(int x, int y) {
        if (screen.state == 0) {
            screen.setState((byte) 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) { return false; }
}
