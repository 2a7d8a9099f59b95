/*
 * Keeps a static list of timers. create registers a new timer, and updateAll ticks each one in
 * order and drops cancelled ones. The list exists only after a TimerPool is constructed, and each
 * construction replaces it.
 */
package iptv.timer;

import java.util.Vector;

public class TimerPool
{
  public static Vector timers;

  public TimerPool()
  {
    timers = new Vector();
  }

  public static CountdownTimer create()
  {
    CountdownTimer timer = new CountdownTimer();
    register(timer);
    return timer;
  }

  public static void register(CountdownTimer timer)
  {
    timers.addElement(timer);
  }

  public void updateAll()
  {
    if (timers != null)
      for (int i = 0; i < timers.size(); i++) {
        CountdownTimer timer = (CountdownTimer)timers.elementAt(i);
        timer.update();

        if (timer.cancelled) {
          // Stepping i back after the removal keeps the next timer from being skipped.
          timers.removeElementAt(i);
          i--;
        }
      }
  }
}
