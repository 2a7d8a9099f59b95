/*
 * Handles release on the exit button: in state 0 it leaves the screen through saveAndExit, in
 * state 3 it discards the rolled values by returning to state 0, and every release is consumed.
 */
package app.battle2;

class WashExitListener implements iptv.geom.TouchHandler {

    final WashScreen screen;

    WashExitListener(WashScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return false; }

    @Override
    public boolean onRelease(int x, int y) {
        switch (screen.state) {
            case 0:
                screen.saveAndExit();
                break;
            case 3:
                screen.setState((byte) 0);
                break;
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) { return false; }
}
