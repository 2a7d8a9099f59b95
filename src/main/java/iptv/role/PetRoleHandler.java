/*
 * Forwards button touches to a PetRole. A press tries to trigger the skill, while release and drag
 * report only whether the city screen state is 0.
 */
package iptv.role;

import iptv.geom.TouchHandler;

class PetRoleHandler
  implements TouchHandler
{
  final PetRole role;

  PetRoleHandler(PetRole role)
  {
    this.role = role;
  }

  @Override
  public boolean onPress(int x, int y) {
    return role.tryEngage();
  }

  @Override
  public boolean onRelease(int x, int y) {
    return role.isEnabled();
  }

  @Override
  public boolean onDrag(int x, int y) {
    return role.isEnabled();
  }
}
