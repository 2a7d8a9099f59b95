/*
 * Touch handler for a page-back control on SwallowScreen. Press and drag are always consumed, and
 * release steps the shared pageIndex down.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class CounterDecrementListener
  implements TouchHandler
{
  final SwallowScreen owner;
  
  CounterDecrementListener(SwallowScreen owner)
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
    // Stops at 0 and returns false when nothing changed, so that release is not reported as
    // handled.
    if (this.owner.pageIndex > 0)
    {
      this.owner.pageIndex -= 1;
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
