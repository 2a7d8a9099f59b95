/*
 * Relays touches from the campaign animator's touch target. A release ends the animation only once
 * the animator is settled in state 3, and both press and release return true whatever the state.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class CampaignClearLogoAnimatorCallback implements TouchHandler {
  final CampaignClearLogoAnimator owner;
  CampaignClearLogoAnimatorCallback(CampaignClearLogoAnimator owner) {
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
