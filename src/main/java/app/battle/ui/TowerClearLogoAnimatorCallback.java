/*
 * Relays touches from the tower animator's touch target. A release closes it only once the
 * animator is settled in state 3, and both press and release return true regardless.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class TowerClearLogoAnimatorCallback implements TouchHandler {
  final TowerClearLogoAnimator owner;
  TowerClearLogoAnimatorCallback(TowerClearLogoAnimator owner) {
    this.owner = owner;
  }
  @Override
  public boolean onPress(int x, int y) {
    return true;
  }
  @Override
  public boolean onRelease(int x, int y) {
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
