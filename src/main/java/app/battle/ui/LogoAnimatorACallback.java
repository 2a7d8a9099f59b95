package app.battle.ui;

import iptv.geom.TouchHandler;

class LogoAnimatorACallback implements TouchHandler {
  final LogoAnimatorA owner;
  LogoAnimatorACallback(LogoAnimatorA owner) {
    this.owner = owner;
  }
  @Override
  public boolean onPress(int x, int y) {
    return true;
  }
  @Override
  public boolean onRelease(int x, int y) {
    // Taps before the animation reaches state 3 are swallowed without ending it.
    if (owner.state == 3) {
      owner.onAnimationEnd();
    }
    return true;
  }
  @Override
  public boolean onDrag(int x, int y) {
    return false;
  }
}
