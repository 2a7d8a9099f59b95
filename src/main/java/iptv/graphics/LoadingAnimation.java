/*
 * Draws a busy indicator: a base image plus icons cut from a strip and placed on eight ring
 * positions that rotate one step every third paint. loadFrames and unloadFrames toggle
 * GameConfig.spinnerActive, so repeated calls to either one do nothing until the other runs. paint
 * draws only between them.
 */
package iptv.graphics;

import app.draw.Graphics;
import app.draw.Image;

import iptv.core.GameConfig;

/**
 * Spinner of eight small icons stepping around fixed offsets; it only paints while
 * GameConfig.spinnerActive is set by loadFrames.
 */
public class LoadingAnimation
{
  private int tick;
  /**
   * The ring position of each of the eight slots. They start one apart and always advance
   * together, so no two slots share a position.
   */
  private int[] frameIndex;
  /**
   * Eight x,y offsets around (35,35), listed clockwise from the top in screen coordinates.
   */
  private final int[][] offsets = { { 35, 14 }, { 50, 20 }, { 57, 35 }, { 50, 50 }, { 35, 57 }, { 20, 50 }, { 14, 35 }, { 20, 20 } };
  public Image[] frames;
  /**
   * unloadFrames resets this to 0.
   */
  public static int frame;

  public LoadingAnimation()
  {
    this.frameIndex = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

    // loadFrames fills this from load/load0.png to load/load2.png. paintFrames draws index 0 as
    // the base and cuts icons from index 1.
    this.frames = new Image[3];
  }

  public void paint(Graphics g)
  {
    if (GameConfig.spinnerActive)
      paintFrames(g, this.frames, 1180, 620);
  }

  /**
   * Shifts the strip left by index*11 so that cell index falls inside the clip. For example, index
   * 3 draws the strip at posX-33.
   */
  public void paintIcon(Graphics g, Image image, int index, int posX, int posY)
  {
    // clip to a single 11-pixel cell of the strip
    g.clipRect(posX, posY, 11, 100);

    g.drawImage(image, posX - index * 11, posY, 0);

    g.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  public void paintFrames(Graphics g, Image[] imgs, int x, int y)
  {
    this.tick += 1;

    // Only ticks 3, 6, 9 and so on move the ring, which slows the rotation to a third of the paint
    // rate.
    if (this.tick % 3 == 0) {
      for (int i = 0; i < 8; i++) {
        this.frameIndex[i] += 1;
      }
    }
    // Wraps 8 back to 0 so each index stays valid for offsets.
    for (int i = 0; i < 8; i++)
    {
      if (this.frameIndex[i] > 7) {
        this.frameIndex[i] = 0;
      }

    }

    g.drawImage(imgs[0], x, y, 0);

    // Slots 0 to 3 share cell 0, while slots 7, 6, 5 and 4 get cells 1 to 4. Each slot keeps its
    // own cell as it travels the ring.
    for (int j = 0; j < 4; j++) {
      paintIcon(g, imgs[1], 0, x + this.offsets[this.frameIndex[j]][0], y + this.offsets[this.frameIndex[j]][1]);
    }

    paintIcon(g, imgs[1], 1, x + this.offsets[this.frameIndex[7]][0], y + this.offsets[this.frameIndex[7]][1]);

    paintIcon(g, imgs[1], 2, x + this.offsets[this.frameIndex[6]][0], y + this.offsets[this.frameIndex[6]][1]);

    paintIcon(g, imgs[1], 3, x + this.offsets[this.frameIndex[5]][0], y + this.offsets[this.frameIndex[5]][1]);

    paintIcon(g, imgs[1], 4, x + this.offsets[this.frameIndex[4]][0], y + this.offsets[this.frameIndex[4]][1]);
  }

  public void loadFrames()
  {
    // A file that fails to load is logged and leaves its slot null, and the flag is still set.
    if (!GameConfig.spinnerActive) {
      for (int i = 0; i < this.frames.length; i++)
        try {
          this.frames[i] = Image.load("load/load" + i + ".png");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }
    else {
      return;
    }

    GameConfig.spinnerActive = true;
  }

  public void unloadFrames()
  {
    if (GameConfig.spinnerActive) {
      for (int i = 0; i < this.frames.length; i++) {
        this.frames[i] = null;
      }

      frame = 0;

      GameConfig.spinnerActive = false;
    }
    else
    {
      return;
    }
  }
}
