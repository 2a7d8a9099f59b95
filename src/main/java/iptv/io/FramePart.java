package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keyframe: paired point lists for the hit and draw cells, then the cells that compose the image.
 */
public class FramePart
{
  public short[] hitBox;
  public short[] drawBox;
  public CellRef[] cells;

  public FramePart(DataInputStream dataInputStream)
    throws IOException
  {
    // The hit and draw box values are interleaved in the stream.
    int i = dataInputStream.readShort();
    this.hitBox = new short[i];
    this.drawBox = new short[i];
    for (int j = 0; j < i; j++) {
      this.hitBox[j] = dataInputStream.readShort();
      this.drawBox[j] = dataInputStream.readShort();
    }
    i = dataInputStream.readShort();
    this.cells = new CellRef[i];
    for (int j = 0; j < i; j++)
      this.cells[j] = new CellRef(dataInputStream);
  }
}
