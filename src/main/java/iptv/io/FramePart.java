package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keyframe: paired point lists for the hit and draw boxes, then the cells that compose the image.
 */
public class FramePart
{
  public short[] pointsX;
  public short[] pointsY;
  public CellRef[] boxes;

  public FramePart(DataInputStream dataInputStream)
    throws IOException
  {
    // X and Y values are interleaved per point in the stream.
    int i = dataInputStream.readShort();
    this.pointsX = new short[i];
    this.pointsY = new short[i];
    for (int j = 0; j < i; j++) {
      this.pointsX[j] = dataInputStream.readShort();
      this.pointsY[j] = dataInputStream.readShort();
    }
    i = dataInputStream.readShort();
    this.boxes = new CellRef[i];
    for (int j = 0; j < i; j++)
      this.boxes[j] = new CellRef(dataInputStream);
  }
}
