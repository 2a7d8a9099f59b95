/*
 * Touch handler for the intro button: the first release finishes the typing by marking both lines
 * done, the next starts the fade at once; every press, release and drag is consumed.
 */
package app.battle2;

class IntroSkipListener implements iptv.geom.TouchHandler {

    final IntroScreen screen;

    IntroSkipListener(IntroScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) { return true; }

    @Override
    public boolean onRelease(int x, int y) {
        if (screen.lineIndex < 2) {
            screen.lineIndex = 2;
        } else if (!screen.fadingOut) {
            screen.pauseTimer = 5000;
            screen.fadingOut = true;
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) { return true; }
}
