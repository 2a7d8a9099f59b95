/*
 * Shows a static about page: a background panel, a wrapped block of outlined info text that
 * includes the version string read from resources, and one back button. The constructor runs init,
 * which loads the art and registers the button as a touch region on the canvas. dispose must run
 * afterwards to unregister that region and release the queued image. The back button and the key
 * handler both lead to returnToMenu.
 */
package app.battle2;

import android.graphics.NinePatch;

import com.luckybird.mmmjxy.R;

import iptv.main.MainCanvas;

import java.util.HashMap;

import app.draw.Graphics;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.ui.TextPanel;
import operator.CarrierDetector;

public class AboutScreen
{
  private TextPanel background;
  private Button backButton;
  private NinePatch borderLarge;
  private NinePatch borderSmall;
  /**
   * Both colors start at -1 and outlining is off; draw passes these fields straight to the text
   * renderer.
   */
  int textColor = -1;
  int outlineColor = -1;
  boolean outlined = false;
  public MainCanvas canvas;
  
  public AboutScreen(MainCanvas canvas, HashMap params)
  {
    this.canvas = canvas;
    init();
    update();
  }
  
  private void drawBackButton(Graphics g)
  {
    GraphicsUtils.drawButton(g, this.backButton, "font/zi_0.png", this.borderLarge, this.borderSmall);
  }
  
  public void init()
  {
    this.background = new TextPanel("city/zhu10.png");
    // Queued here and released by the same name in dispose, so the two paths must stay identical.
    ResourceCache.enqueue("gui/an_0.png");
    this.borderLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
    this.borderSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
    this.backButton = new iptv.geom.Button(976, 635, 212, 80, new ExitClickListener(this));
    this.canvas.addTouchClip(this.backButton);
  }
  
  public void onKeyPressed(int key)
  {
    switch (key)
    {
    case 4: 
      returnToMenu();
    }
  }
  
  public void dispose()
  {
    this.background.release();
    this.background = null;
    this.canvas.removeTouchClip(this.backButton);
    ResourceCache.release("gui/an_0.png");
  }
  
  public void draw(Graphics g)
  {
    this.background.draw(g);
    String aboutText = "中文名称：萌将西游\n应用类型：角色扮演\n公司名称：示例工作室\n客服电话：000-00000000\n版本号:" + CarrierDetector.getResourceString(R.string.version) + "\n免责声明：本游戏的版权归示例工作室所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，示例运营商对此不承担任何法律责任。";
    
    GraphicsUtils.drawWrappedOutlinedText(g, aboutText, 100, 140, 1100, 44, this.textColor, 36, this.outlined, this.outlineColor);
    drawBackButton(g);
  }
  
  public void resume() {}
  
  public void returnToMenu()
  {
    // Changes state asynchronously with an empty parameter map instead of swapping screens in
    // place.
    this.canvas.setPendingStateAsync((byte)7, new HashMap());
  }
  
  public void update() {}
}
