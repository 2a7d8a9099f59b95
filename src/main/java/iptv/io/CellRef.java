/*
 * Reads one cell placement from the stream as four signed shorts, in order: cell index, flip type,
 * then x and y offsets.
 */
package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

public class CellRef
{
  public int cellIndex;
  public short flipType;
  public int offsetX;
  public int offsetY;

  public CellRef(DataInputStream dataInputStream)
    throws IOException
  {
    this.cellIndex = dataInputStream.readShort();
    this.flipType = dataInputStream.readShort();
    this.offsetX = dataInputStream.readShort();
    this.offsetY = dataInputStream.readShort();
  }
}
