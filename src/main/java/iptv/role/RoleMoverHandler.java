/*
 * Forwards button touches to a RoleMover. A press tries to start a flight, while release and drag
 * report only whether the city screen state is 0.
 */
package iptv.role;

import iptv.geom.TouchHandler;

class RoleMoverHandler
  implements TouchHandler
{
  final RoleMover mover;

  RoleMoverHandler(RoleMover mover)
  {
    this.mover = mover;
  }

  @Override
  public boolean onPress(int x, int y) {
    return mover.tryStartMove();
  }

  @Override
  public boolean onRelease(int x, int y) {
    return mover.isEnabled();
  }

  @Override
  public boolean onDrag(int x, int y) {
    return mover.isEnabled();
  }
}
