/*
 * Handles release on the confirm button: only while rolled values are on review (state 3) does it
 * apply them through commitWash and consume the event.
 */
package app.battle2;

class WashKeepListener implements iptv.geom.TouchHandler {

    final WashScreen screen;

    WashKeepListener(WashScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return false; }

    @Override
    public boolean onRelease(int x, int y) {
        if (screen.state == 3) {
            screen.commitWash();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(int x, int y) { return false; }
}
