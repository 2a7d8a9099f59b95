package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * count indexes the keyframe array; repeat tells FrameSet how many copies to make.
 */
public class FrameEntry
{
  public int count;
  public int repeat;

  public FrameEntry(DataInputStream dataInputStream)
    throws IOException
  {
    this.count = dataInputStream.readShort();
    this.repeat = dataInputStream.readShort();
  }

  /**
   * Copies keep their own fields, so expanded entries share no state.
   */
  public FrameEntry(FrameEntry other) {
    this.count = other.count;
    this.repeat = other.repeat;
  }
}
