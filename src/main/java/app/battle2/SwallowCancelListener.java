/*
 * Touch handler for a cancel control on SwallowScreen that reads and changes the owner's busy,
 * shopPanel and state fields.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class SwallowCancelListener
  implements TouchHandler
{
  final SwallowScreen owner;
  
  SwallowCancelListener(SwallowScreen owner)
  {
    this.owner = owner;
  }
  
  @Override
  public boolean onPress(int x, int y)
  {
    return true;
  }
  
  // Closes the shop panel and, from state 2, goes back to state 0
  @Override
  public boolean onRelease(int x, int y)
  {
    // While the owner is busy the tap does nothing but is still reported as handled. States other
    // than 2 only get the panel reset.
    if (!this.owner.busy)
    {
      this.owner.shopPanel.reset();
      switch (this.owner.state)
      {
      case 2: 
        this.owner.setState((byte)0);
      }
    }
    return true;
  }
  
  @Override
  public boolean onDrag(int x, int y)
  {
    return true;
  }
}
