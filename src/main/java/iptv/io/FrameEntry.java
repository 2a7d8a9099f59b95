package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * keyframeIndex indexes the keyframe array; repeat tells FrameSet how many copies to make.
 */
public class FrameEntry
{
  public int keyframeIndex;
  public int repeat;

  public FrameEntry(DataInputStream dataInputStream)
    throws IOException
  {
    this.keyframeIndex = dataInputStream.readShort();
    this.repeat = dataInputStream.readShort();
  }

  /**
   * Copies keep their own fields, so expanded entries share no state.
   */
  public FrameEntry(FrameEntry other) {
    this.keyframeIndex = other.keyframeIndex;
    this.repeat = other.repeat;
  }
}
