package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Parsed character resource: image ids and paths, cell rectangles, frame groups and keyframes,
 * read in a fixed section order.
 */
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
		String tempPath;
	    // Type selects the asset subfolder; unknown types give an empty folder, so paths become
	    // "/id.png".
	    switch (type) {
	    case 1:
	      tempPath = "role";
	      break;
	    case 2:
	      tempPath = "role/player";
	      break;
	    case 3:
	      tempPath = "role/icon";
	      break;
	    case 4:
	      tempPath = "skill";
	      break;
	    case 5:
	      tempPath = "role/enemy";
	      break;
	    case 6:
	      tempPath = "map";
	      break;
	    case 7:
	      tempPath = "bullet";
	      break;
	    case 8:
	      tempPath = "effect";
	      break;
	    case 9:
	      tempPath = "city";
	      break;
	    case 10:
	      tempPath = "gui";
	      break;
	    case 11:
	      tempPath = "iconic";
	      break;
	    case 12:
	      tempPath = "face";
	      break;
	    default:
	      tempPath = "";
	    }
	    // Each section is preceded by a label string that is skipped.
	    dataInputStream.readUTF();
	    // Ids and paths share indices; a cell's first value indexes into paths.
	    this.ids = new String[dataInputStream.readShort()];
	    for (int i = 0; i < this.ids.length; i++) {
	      this.ids[i] = dataInputStream.readUTF();
	    }
	    this.paths = new String[this.ids.length];
	    for (int i = 0; i < this.paths.length; i++) {
	      // tempPath is never null here, so this branch always runs.
	      if (tempPath != null) {
	        this.paths[i] = new StringBuilder(String.valueOf(tempPath)).append("/").append(this.ids[i]).append(".png").toString();
	      }
	      else {
	        this.paths[i] = ("/" + this.ids[i] + ".png");
	      }
	    }
	    dataInputStream.readUTF();
	    // Each cell row carries its own length; SpriteActor reads indices 0 to 4 as image, x, y,
	    // width, height.
	    this.cells = new short[dataInputStream.readShort()][];
	    for (int i = 0; i < this.cells.length; i++) {
	      short s = dataInputStream.readShort();
	      this.cells[i] = new short[s];
	      for (int j = 0; j < this.cells[i].length; j++) {
	        this.cells[i][j] = dataInputStream.readShort();
	      }
	    }
	    dataInputStream.readUTF();
	    // Groups are indexed by direction * 4 + group in SpriteActor.
	    this.groups = new FrameSet[dataInputStream.readShort()];
	    for (int i = 0; i < this.groups.length; i++) {
	      this.groups[i] = new FrameSet(dataInputStream);
	    }
	    dataInputStream.readUTF();
	    // Keyframes are indexed by FrameEntry.count.
	    this.keyframes = new FramePart[dataInputStream.readShort()];
	    Vector keyframeList = new Vector();
	    for (int i = 0; i < this.keyframes.length; i++) {
	      this.keyframes[i] = new FramePart(dataInputStream);
	      keyframeList.addElement(this.keyframes[i]);
	    }
	    // Trailing label read so the stream ends positioned after the last section.
	    dataInputStream.readUTF();
	  }
}
