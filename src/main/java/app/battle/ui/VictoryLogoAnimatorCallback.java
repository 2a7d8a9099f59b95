/*
 * Relays touch releases to the victory animator and ends it only once it is settled in state 3.
 * Every method returns false, including the release that ends it.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class VictoryLogoAnimatorCallback implements TouchHandler {
  final VictoryLogoAnimator owner;
  VictoryLogoAnimatorCallback(VictoryLogoAnimator owner) {
    this.owner = owner;
  }
  @Override
  public boolean onPress(int x, int y) {
    return false;
  }
  @Override
  public boolean onRelease(int x, int y) {
    if (owner.state == 3) {
      owner.onAnimationEnd();
    }
    return false;
  }
  @Override
  public boolean onDrag(int x, int y) {
    return false;
  }
}
