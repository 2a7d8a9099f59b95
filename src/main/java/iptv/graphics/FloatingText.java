/*
 * Paints one line of text over a filled strip at the top of the screen and lowers its y by 3 on
 * every visible paint, hiding itself once y falls below minus its height.
 */
package iptv.graphics;

import app.draw.Graphics;
import app.draw.TextFont;

import iptv.core.GameConfig;

public class FloatingText
{
  private static final TextFont defaultFont = iptv.graphics.GraphicsUtils.boldFont;
  private int y;
  private String text;
  private int height;
  private TextFont font = defaultFont;
  /**
   * Once true, paint draws nothing; only setHidden changes it back.
   */
  private boolean hidden;

  public String getText()
  {
    return this.text;
  }

  /**
   * The strip spans GameConfig.screenWidth and is as tall as the current font. For example, with y
   * 10 and height 12, y runs 10, 7, 4 and so on down to -14, which is below -12 and hides the
   * text.
   */
  public void paint(Graphics g) {
    if (!isHidden()) {
      GraphicsUtils.drawRectWithColor(g, 0, 0, GameConfig.screenWidth, getFont().getHeight(), 0);

      GraphicsUtils.drawColoredText(g, getText(), getY(), 0, 0xffffff, 0);

      // scroll up until the text has left the screen
      setY(getY() - 3);
      if (getY() < -getHeight())
        setHidden(true);
    }
  }

  public void setHidden(boolean flag)
  {
    this.hidden = flag;
  }

  public int getY() {
    return this.y;
  }

  public void setY(int y)
  {
    this.y = y;
  }

  public int getHeight() {
    return this.height;
  }

  public TextFont getFont() {
    return this.font;
  }

  public boolean isHidden() {
    return this.hidden;
  }
}
