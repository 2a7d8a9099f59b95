/*
 * Holds the animation and display state shared by sprites: group and direction, the fixed-point
 * frame position, loop flags, draw offsets and the parsed resource arrays that SpriteActor fills
 * in. setGroup and reset rewind playback to frameIndex -1, so the next advance starts at frame 0.
 */
package iptv.io;

public class SpriteBase
{
	  /**
	   * Maps each of the eight flip values to another; index 0 keeps its default 0, and the eight
	   * values form a permutation of 0 to 7.
	   */
	  public static final short[] FLIP_TABLE = new short[8];
	  public int offsetX;
	  public int offsetY;
	  public int tickCount;
	  public int loopLimit;
	  public int speedFactor;
	  public boolean active;
	  public boolean hidden;
	  public boolean visible;
	  public boolean paused;
	  public byte group;
	  public byte direction;
	  public int scaleX;
	  public int scaleY;
	  public byte frameShift;
	  public int kind;
	  public int frameIndex;
	  public boolean finished;
	  public boolean clampToEnd;
	  public String name;

	  static
	  {
	    FLIP_TABLE[1] = 6;
	    FLIP_TABLE[2] = 3;
	    FLIP_TABLE[3] = 5;
	    FLIP_TABLE[4] = 2;
	    FLIP_TABLE[5] = 1;
	    FLIP_TABLE[6] = 7;
	    FLIP_TABLE[7] = 4;
	  }

	  public SpriteBase()
	  {
	    this.active = true;
	    this.hidden = false;
	    this.tickCount = 0;
	    this.visible = true;
	  }

	  public void setGroup(int group) {
	    // Comparison is made after the byte cast, so values outside -128 to 127 wrap first;
	    // setting the same group leaves playback running.
	    if (this.group != (byte) group) {
	      this.clampToEnd = false;
	      this.finished = false;
	      this.group = ((byte)group);
	      this.frameIndex = -1;
	    }
	  }

	  /**
	   * Restarts the current group the same way setGroup does.
	   */
	  public void reset() {
	    this.clampToEnd = false;
	    this.finished = false;
	    this.frameIndex = -1;
	  }
	  public short[][] cellData;
	  public FrameSet[] groupList;
	  public static int defaultSpeed = 5;
	  public static int defaultDelay = 5;
	  public FramePart[] parts;
	  public String[] imageNames;
}
