/*
 * Plays and draws one animated character loaded from a role resource. The constructor parses the
 * resource, queues every image path in ResourceCache and takes over the parsed cells, groups and
 * keyframes; release gives those paths back. Each updatePosition advances the frame in group
 * direction*4+group, picks its entry and recomputes the draw and hit boxes around the given
 * origin. paint then draws the cells of that entry's keyframe, so nothing appears before the first
 * update, and setPosition moves the boxes without advancing.
 */
package iptv.io;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.debug.DebugLog;
import iptv.geom.Area;
import iptv.graphics.ResourceCache;

public class SpriteActor extends SpriteBase
{
  public FrameEntry currentEntry = null;
  public int loopCount;
  public boolean stopped;
  public String[] imagePaths;
  private int drawX;
  private int drawY;
  private int drawW;
  private int drawH;
  private int srcBottom;
  private int srcLeft;
  private int srcRight;
  private int srcTop;
  private int hitX;
  private int hitY;
  private int hitW;
  private int hitH;
  private int hitBottom;
  private int hitLeft;
  private int hitRight;
  private int hitTop;
  private int originX;
  private int originY;

  public SpriteActor(String resourceName, int type)
  {
    CharacterData data = ResourceLoader.loadCharacter(resourceName, type);
    this.name = data.name;
    this.imageNames = new String[data.ids.length];
    for (int i = 0; i < data.ids.length; i++) {
      this.imageNames[i] = data.ids[i];
    }
    this.imagePaths = new String[data.paths.length];
    for (int i = 0; i < this.imagePaths.length; i++) {
      this.imagePaths[i] = data.paths[i];
      // Each path queued here is released by release, so the two calls pair up per actor in
      // ResourceCache.
      ResourceCache.enqueue(this.imagePaths[i]);
    }
    this.cellData = data.cells;
    this.groupList = data.groups;
    // The arrays are shared with the parsed CharacterData. frameIndex starts at its default 0, so
    // without setGroup or reset the first update lands on frame 1 of a group with more than one
    // entry.
    this.parts = data.keyframes;
    this.scaleX = 1;
    this.scaleY = 1;
    this.speedFactor = 1;
    this.loopLimit = 1;
    this.paused = false;
    this.kind = data.type;
  }

  /**
   * Afterwards imagePaths is null, so paint must not run again on this actor.
   */
  public void release() {
    for (int i = 0; i < this.imagePaths.length; i++) {
      ResourceCache.release(this.imagePaths[i]);
      this.imagePaths[i] = null;
    }
    this.imagePaths = null;
  }

  /**
   * frameIndex is fixed point: the frame is frameIndex >> frameShift, so with frameShift 1 a frame
   * lasts two calls. With count 3 and frameShift 0 after reset, -1 becomes 0, then 1, then 2; the
   * next call wraps to 0, or stays at 2 with clampToEnd, sets finished and adds 1 to loopCount.
   */
  public void updatePosition(int x, int y) {
    this.originX = x;
    this.originY = y;
    // When stopped, the held currentEntry is kept and only the boxes move to the new origin.
    if (!this.stopped) {
      this.currentEntry = null;
      // Each direction owns four consecutive groups in groupList.
      if (this.frameIndex >> this.frameShift < this.groupList[(this.direction * 4 + this.group)].count - 1) {
        this.frameIndex += 1;
      }
      else {
        // clampToEnd holds the last frame instead of looping; either way finished is set and
        // loopCount grows. The last entry's index is shifted like every other.
        if (this.clampToEnd)
          this.frameIndex = (this.groupList[(this.direction * 4 + this.group)].count - 1) << this.frameShift;
        else {
          this.frameIndex = 0;
        }
        this.finished = true;
        this.loopCount += 1;
      }
      // Guard for frameIndex past the group end.
      if (this.frameIndex >> this.frameShift >= this.groupList[(this.direction * 4 + this.group)].count)
        this.currentEntry = this.groupList[(this.direction * 4 + this.group)].entries[0];
      else {
        this.currentEntry = this.groupList[(this.direction * 4 + this.group)].entries[(this.frameIndex >> this.frameShift)];
      }
    }
    // Stopped before any frame leaves currentEntry null and throws here. drawBox holds the draw
    // box as left, top, right, bottom at indices 0 to 3.
    this.srcBottom = this.parts[this.currentEntry.keyframeIndex].drawBox[3];
    this.srcLeft = this.parts[this.currentEntry.keyframeIndex].drawBox[0];
    this.srcRight = this.parts[this.currentEntry.keyframeIndex].drawBox[2];
    this.srcTop = this.parts[this.currentEntry.keyframeIndex].drawBox[1];
    // Keyframe edges are relative to the origin and are stored here in screen coordinates, so left
    // -8 at x 100 gives drawX 92, and width is right minus left.
    this.drawX = (this.srcLeft + x);
    this.drawY = (this.srcTop + y);
    this.drawW = (this.srcRight - this.srcLeft);
    this.drawH = (this.srcBottom - this.srcTop);
    // hitBox holds the hit box in the same index order.
    this.hitBottom = this.parts[this.currentEntry.keyframeIndex].hitBox[3];
    this.hitLeft = this.parts[this.currentEntry.keyframeIndex].hitBox[0];
    this.hitRight = this.parts[this.currentEntry.keyframeIndex].hitBox[2];
    this.hitTop = this.parts[this.currentEntry.keyframeIndex].hitBox[1];
    this.hitX = (this.hitLeft + x);
    this.hitY = (this.hitTop + y);
    this.hitW = (this.hitRight - this.hitLeft);
    this.hitH = (this.hitBottom - this.hitTop);
  }

  public void paint(Graphics graphics) {
    if (this.currentEntry == null) {
      return;
    }

    // offsetX and offsetY shift only the drawing; the draw and hit boxes ignore them.
    int startX = this.originX + this.offsetX;
    int startY = this.originY + this.offsetY;

    for (int p = 0; p < this.parts[this.currentEntry.keyframeIndex].cells.length; p++) {
      // The CellRef gives the cell and its offset from the shifted origin; the cell gives the
      // image and source rectangle.
      short[] cell = this.cellData[this.parts[this.currentEntry.keyframeIndex].cells[p].cellIndex];
      int baseX = startX + this.parts[this.currentEntry.keyframeIndex].cells[p].offsetX;
      int baseY = startY + this.parts[this.currentEntry.keyframeIndex].cells[p].offsetY;
      int flipType = this.parts[this.currentEntry.keyframeIndex].cells[p].flipType;

      int cw = cell[3];
      int ch = cell[4];
      int lx = cell[1];
      int ly = cell[2];

      // Shift the anchor so that flipped or rotated regions stay in place.
      switch (flipType) {
      case 1:
        baseY -= ch;
        break;
      case 2:
        baseX -= cw;
        break;
      case 3:
        baseX -= cw;
        baseY -= ch;
        break;
      // Flip types 5 to 7 swap width and height, so here the x shift uses ch and the y shift uses
      // cw.
      case 5:
        baseX -= ch;
        break;
      case 6:
        baseY -= cw;
        break;
      case 7:
        baseX -= ch;
        baseY -= cw;
        break;
      }

      // The source rectangle is clamped to the image: negative corners become 0 and an edge past
      // the image is trimmed, so with an image 64 wide, lx 48 and cw 32 give cw 16.
      if (lx < 0) {
        lx = 0;
      }
      if (ly < 0) {
        ly = 0;
      }
      if (lx + cw > ResourceCache.load(this.imagePaths[cell[0]]).getWidth()) {
        cw = ResourceCache.load(this.imagePaths[cell[0]]).getWidth() - lx;
      }
      if (ly + ch > ResourceCache.load(this.imagePaths[cell[0]]).getHeight()) {
        ch = ResourceCache.load(this.imagePaths[cell[0]]).getHeight() - ly;
      }
      if (isVisible(baseX, baseY, cw, ch)) {
        // An unflipped cell covering the whole image is drawn directly; any other region or flip
        // goes through drawTransformedImage.
        if ((lx == 0) && (ly == 0) && (cw == ResourceCache.load(this.imagePaths[cell[0]]).getWidth()) && (ch == ResourceCache.load(this.imagePaths[cell[0]]).getHeight()) && (flipType == 0)) {
          graphics.drawImage(ResourceCache.load(this.imagePaths[cell[0]]), baseX, baseY, 20);
        } else {
          graphics.drawTransformedImage(ResourceCache.load(this.imagePaths[cell[0]]), lx, ly, cw, ch, flipType, baseX, baseY, 20);
        }
      }

      // Runs once per cell and draws the boxes from the last updatePosition or setPosition.
      if (DebugLog.verbose)
        drawDebug(graphics);
    }
  }

  /**
   * Each call is one animation tick followed by a draw.
   */
  public void paintAt(Graphics graphics, int x, int y) {
    updatePosition(x, y);
    paint(graphics);
  }

  /**
   * Comparisons are strict: with screenWidth 240, x 240 is off screen, and x -10 with width 10 is
   * off too, since -10+10 is not above 0.
   */
  public boolean isVisible(int x, int y, int width, int height) {
    return (x < GameConfig.screenWidth) && (x + width > 0) && (y < GameConfig.screenHeight) && (y + height > 0);
  }

  /**
   * Reuses the keyframe edges cached by the last updatePosition; the frame does not advance.
   */
  public void setPosition(int x, int y) {
    this.originX = x;
    this.originY = y;
    this.drawX = (this.srcLeft + x);
    this.drawY = (this.srcTop + y);
    this.drawW = (this.srcRight - this.srcLeft);
    this.drawH = (this.srcBottom - this.srcTop);
    this.hitX = (this.hitLeft + x);
    this.hitY = (this.hitTop + y);
    this.hitW = (this.hitRight - this.hitLeft);
    this.hitH = (this.hitBottom - this.hitTop);
  }

  public void drawDebug(Graphics graphics) {
    graphics.setColor(65280);
    graphics.drawRect(this.drawX, this.drawY, this.drawW, this.drawH);
    graphics.setColor(16711680);
    graphics.drawRect(this.hitX, this.hitY, this.hitW, this.hitH);
    graphics.setColor(16711680);
    graphics.drawRect(this.originX, this.originY, 1, 1);
  }

  /**
   * Returns true when the current frame is the group's last or past it, setting finished in that
   * case; otherwise returns false and changes nothing.
   */
  public boolean hasMoreFrames() {
    boolean atEnd = true;
    if (this.frameIndex >> this.frameShift < this.groupList[(this.direction * 4 + this.group)].count - 1)
      atEnd = false;
    else {
      this.finished = true;
    }
    return atEnd;
  }

  public int getDrawX()
  {
    return this.drawX;
  }

  public int getDrawY() { return this.drawY; }

  public int getDrawWidth()
  {
    return this.drawW;
  }

  public int getDrawHeight() {
    return this.drawH;
  }

  public int getHitX()
  {
    return this.hitX;
  }

  public int getHitY() {
    return this.hitY;
  }

  public int getHitWidth()
  {
    return this.hitW;
  }

  public int getHitHeight() {
    return this.hitH;
  }

  public int getOriginX()
  {
    return this.originX;
  }

  public int getOriginY() { return this.originY; }

  /**
   * Builds a new Area on each call from the draw box, not the hit box.
   */
  public Area getBounds()
  {
    return new Area(this.drawX, this.drawY, this.drawW, this.drawH);
  }
}
