/*
 * Touch handler that returns true for every press, drag and release, and on release sends the
 * about screen back to the menu through returnToMenu.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ExitClickListener implements TouchHandler {

    final AboutScreen screen;

    ExitClickListener(AboutScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        screen.returnToMenu();
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
