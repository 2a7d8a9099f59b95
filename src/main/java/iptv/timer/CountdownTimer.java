/*
 * Counts whole updates rather than time. While running, each TimerPool update adds one to elapsed,
 * and reaching duration stops the timer and sets finished. start and reset double their argument,
 * so start(200) lasts 400 updates. A duration of 0 finishes on the first update. cancel only flags
 * the timer for removal from the pool.
 */
package iptv.timer;

public class CountdownTimer
{
  public long elapsed;
  public long duration;
  public boolean running;
  public boolean finished = true;

  public boolean cancelled;

  public boolean isFinished()
  {
    return finished;
  }

  public void skipToEnd()
  {
    running = false;
    elapsed = duration;

    finished = false;
  }

  public void start(int seconds)
  {
    running = true;
    duration = (seconds * 2);
    elapsed = 0L;
    finished = false;
  }

  public void resume() {
    running = true;
  }

  public void restart()
  {
    running = true;
    elapsed = 0L;
    finished = false;
  }

  public void reset(int seconds)
  {
    duration = (seconds * 2);

    finished = true;
  }

  public void update()
  {
    if (running) {
      elapsed += 1L;

      if (duration != 0L) {
        if (elapsed == duration) {
          running = false;

          finished = true;
        }
      }
      else {
        running = false;

        this.finished = true;
      }
    }
  }

  public int getProgress()
  {
    // Gives the remaining share as a percent, so duration 400 with elapsed 100 gives 75.
    return (int)((duration - elapsed) * 100L / duration);
  }

  public void cancel() {
    cancelled = true;
  }

  public void finish()
  {
    elapsed = duration;
    running = false;

    finished = true;
  }

}
