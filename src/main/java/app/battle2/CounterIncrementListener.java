/*
 * Touch handler that pages SwallowScreen forward on release while consuming every press and drag.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class CounterIncrementListener
  implements TouchHandler
{
  final SwallowScreen owner;
  
  CounterIncrementListener(SwallowScreen owner)
  {
    this.owner = owner;
  }
  
  @Override
  public boolean onPress(int x, int y)
  {
    return true;
  }
  
  @Override
  public boolean onRelease(int x, int y)
  {
    boolean handled = false;
    // The bound is checked before the increment, so pageIndex can reach pageCount itself: with
    // pageCount 3 it goes 0, 1, 2, 3 and then stops. False means no step was taken.
    if (this.owner.pageIndex < this.owner.pageCount)
    {
      this.owner.pageIndex += 1;
      handled = true;
    }
    return handled;
  }
  
  @Override
  public boolean onDrag(int x, int y)
  {
    return true;
  }
}
