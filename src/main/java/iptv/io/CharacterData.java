/*
 * Parses a character resource stream into image ids and paths, cell rectangles, animation groups
 * and keyframes. The stream is a fixed sequence of sections, each a skipped UTF label, a short
 * count and that many records, closed by a final label. Reading the sections in any other order
 * would misalign every later field.
 */
package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

public class CharacterData
{
	  public FrameSet[] groups;
	  public String[] ids;
	  public String[] paths;
	  public short[][] cells;
	  public String name;
	  public int type;
	  public FramePart[] keyframes;

	  public CharacterData(DataInputStream dataInputStream, String name, int type)
	    throws IOException
	  {
	    this.name = name;
	    this.type = type;
		String folder;
	    // Types 1 to 12 pick an asset folder; any other type gives an empty folder, so an id "a"
	    // becomes "/a.png", while type 5 gives "role/enemy/a.png".
	    switch (type) {
	    case 1:
	      folder = "role";
	      break;
	    case 2:
	      folder = "role/player";
	      break;
	    case 3:
	      folder = "role/icon";
	      break;
	    case 4:
	      folder = "skill";
	      break;
	    case 5:
	      folder = "role/enemy";
	      break;
	    case 6:
	      folder = "map";
	      break;
	    case 7:
	      folder = "bullet";
	      break;
	    case 8:
	      folder = "effect";
	      break;
	    case 9:
	      folder = "city";
	      break;
	    case 10:
	      folder = "gui";
	      break;
	    case 11:
	      folder = "iconic";
	      break;
	    case 12:
	      folder = "face";
	      break;
	    default:
	      folder = "";
	    }
	    // Each section is preceded by a label string that is skipped.
	    dataInputStream.readUTF();
	    // Counts are signed shorts; a negative count makes array creation throw, which
	    // loadCharacter turns into a null result.
	    this.ids = new String[dataInputStream.readShort()];
	    for (int i = 0; i < this.ids.length; i++) {
	      this.ids[i] = dataInputStream.readUTF();
	    }
	    this.paths = new String[this.ids.length];
	    for (int i = 0; i < this.paths.length; i++) {
	      // folder is never null here, so this branch always runs.
	      if (folder != null) {
	        this.paths[i] = new StringBuilder(String.valueOf(folder)).append("/").append(this.ids[i]).append(".png").toString();
	      }
	      else {
	        this.paths[i] = ("/" + this.ids[i] + ".png");
	      }
	    }
	    dataInputStream.readUTF();
	    // Each cell is a length-prefixed short array; SpriteActor reads index 0 as the image
	    // index, 1 and 2 as source x and y, and 3 and 4 as width and height.
	    this.cells = new short[dataInputStream.readShort()][];
	    for (int i = 0; i < this.cells.length; i++) {
	      short length = dataInputStream.readShort();
	      this.cells[i] = new short[length];
	      for (int j = 0; j < this.cells[i].length; j++) {
	        this.cells[i][j] = dataInputStream.readShort();
	      }
	    }
	    dataInputStream.readUTF();
	    // SpriteActor picks a group by direction*4+group, so this count must cover every direction
	    // it uses.
	    this.groups = new FrameSet[dataInputStream.readShort()];
	    for (int i = 0; i < this.groups.length; i++) {
	      this.groups[i] = new FrameSet(dataInputStream);
	    }
	    dataInputStream.readUTF();
	    // Keyframes are indexed by FrameEntry.keyframeIndex.
	    this.keyframes = new FramePart[dataInputStream.readShort()];
	    for (int i = 0; i < this.keyframes.length; i++) {
	      this.keyframes[i] = new FramePart(dataInputStream);
	    }
	    dataInputStream.readUTF();
	  }
}
