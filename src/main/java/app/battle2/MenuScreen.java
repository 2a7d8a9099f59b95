/*
 * Draws a text-only main menu of eight items in a two-column grid with a start entry above them,
 * and turns direction and select keys into canvas state requests. tick() slides the items in:
 * slideOffset counts down from 10, and only at 0 does the cursor start blinking and handleKey
 * start accepting keys. selectedIndex -1 stands for the start entry, and 0..7 index menuItems,
 * with even indices in the left column.
 */
package app.battle2;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import operator.CarrierDetector;

import java.util.HashMap;

public class MenuScreen {
   private int cursorPhase;
   private int slideOffset;
   private byte selectedIndex;
   private String[] menuItems;
   private String title;
   private String logoText;
   MainCanvas canvas;

   public MenuScreen(MainCanvas canvas, HashMap params) {
      this.canvas = canvas;
      this.initMenu();
      this.setPhase((byte)0);
   }

   /**
    * Item i sits in column i%2, 300 px apart, and row i/2, 70 px apart. Rows 0 and 2 are pushed
    * left by 60*slideOffset and rows 1 and 3 right by the same amount, so at offset 10 each is 600
    * px from its final place. The selected entry takes the first colour only during the visible
    * half of the blink.
    */
   private void drawMenu(Graphics g) {
      for(int i = 0; i < this.menuItems.length; ++i) {
         int rectX = (GameConfig.screenWidth >> 1) - 250;
         GraphicsUtils.drawRectWithColor(g, rectX + i % 2 * 300 - (i / 2 % 2 == 0?60 * this.slideOffset:-this.slideOffset * 60), 238 + i / 2 * 70, 200, 40, i == this.selectedIndex && this.isCursorVisible()?16711680:'\uff00');
         String label = this.menuItems[i];
         int textX = (GameConfig.screenWidth >> 1) - 150;
         GraphicsUtils.drawColoredText(g, label, textX + i % 2 * 300 - (i / 2 % 2 == 0?60 * this.slideOffset:-this.slideOffset * 60), 250 + i / 2 * 70, 16777215, 80);
      }

      // The start entry drops in from above: at offset 10 its box is at y 152-170 = -18, and it
      // reaches 152 when the slide ends.
      GraphicsUtils.drawRectWithColor(g, GameConfig.screenWidth / 2 - 100, 152 - this.slideOffset * 17, 200, 40, -1 == this.selectedIndex && this.isCursorVisible()?16711680:'\uff00');
      GraphicsUtils.drawColoredText(g, this.title, GameConfig.screenWidth >> 1, 164 - this.slideOffset * 17, 16777215, 80);
   }

   /**
    * Counts the slide down one step per tick; once it has finished, each tick advances the blink
    * instead.
    */
   private void slideStep() {
      if(this.slideOffset > 0) {
         --this.slideOffset;
      } else {
         this.advanceCursor();
      }

   }

   public void initMenu() {
      this.menuItems = new String[8];
      this.menuItems[0] = "充值";
      this.menuItems[1] = "人物查看";
      this.menuItems[2] = "摇摇乐";
      this.menuItems[3] = "游戏商城";
      this.menuItems[4] = "相册";
      this.menuItems[5] = "游戏排行";
      this.menuItems[6] = "游戏帮助";
      this.menuItems[7] = "退出游戏";
      this.title = "开始游戏";
      this.logoText = "LOGO";
      // With -1 the start entry is selected first. cursorPhase 12 is past 7, so the first advance
      // wraps it to 0.
      this.selectedIndex = -1;
      this.slideOffset = 10;
      this.cursorPhase = 12;
   }

   public void setPhase(byte phase) {
   }

   public void onKeyPressed(int key) {
      this.handleKey(key);
   }

   public void render(Graphics g) {
      GraphicsUtils.fillBackground(g, 13102540);
      // The logo's x moves from screenWidth-640 at offset 10 to screenWidth when the slide ends.
      GraphicsUtils.drawColoredText(g, this.logoText, GameConfig.screenWidth - this.slideOffset * 64, 120, 255, 80);
      this.drawMenu(g);
   }

   public void release() {
      for(int i = 0; i < this.menuItems.length; ++i) {
         this.menuItems[i] = null;
      }

      this.menuItems = null;
      ResourceCache.release("/gui/logos.png");
      ResourceCache.release("/font/renwuchakan_s.png");
      ResourceCache.release("/gui/youxichongzhi.png");
      ResourceCache.release("/font/kaishiyouxi.png");
      ResourceCache.release("/font/yaoyaole3.png");
      ResourceCache.release("/font/youxishangcheng.png");
      ResourceCache.release("/font/xiangce.png");
      ResourceCache.release("/font/youxipaihang.png");
      ResourceCache.release("/font/youxibangzhu2.png");
      ResourceCache.release("/font/tuichuyouxi.png");
      ResourceCache.release("/gui/anniu_1.png");
      ResourceCache.release("/gui/anniu_2.png");
      ResourceCache.release("/gui/fengmianbeijingtu.png");
      ResourceCache.release("/load/shoucang.png");
      this.logoText = null;
      this.title = null;
   }

   /**
    * Keys are ignored while the menu slides. Keys 19 and 20 move up and down a row, 21 and 22 move
    * left and right, and 23 fires the selection. Every move restarts the blink, so the new
    * highlight shows at once.
    */
   public void handleKey(int key) {
      if(this.slideOffset > 0) {
         return;
      }

      switch(key) {
      case 19:
         // From row 0 or from the start entry, up goes to the start entry.
         if(this.selectedIndex < 2) {
            this.selectedIndex = -1;
         } else if(this.selectedIndex > 1) {
            this.selectedIndex = (byte)(this.selectedIndex - 2);
         }

         this.resetCursor();
         break;
      case 20:
         if(this.selectedIndex == -1) {
            this.selectedIndex = 0;
         } else if(this.selectedIndex < this.menuItems.length - 2) {
            this.selectedIndex = (byte)(this.selectedIndex + 2);
         }

         this.resetCursor();
         break;
      case 21:
         if(this.selectedIndex == -1) {
            this.selectedIndex = 0;
         } else if(this.selectedIndex % 2 != 0) {
            this.selectedIndex = (byte)(this.selectedIndex - 1);
         }

         this.resetCursor();
         break;
      case 22:
         if(this.selectedIndex == -1) {
            this.selectedIndex = 1;
         } else if(this.selectedIndex % 2 == 0) {
            this.selectedIndex = (byte)(this.selectedIndex + 1);
         }

         this.resetCursor();
         break;
      case 23:
         // Items 1, 2 and 4 have no action. Item 7 also switches sound off before exiting.
         switch(this.selectedIndex) {
         case -1:
            this.canvas.setPendingStateAsync((byte)7, new HashMap());
            break;
         case 0:
            this.canvas.setPendingStateAsync((byte)6, new HashMap());
            break;
         case 3:
            this.canvas.setPendingStateAsync((byte)3, new HashMap());
            break;
         case 5:
            if(!CarrierDetector.detectPending && !CarrierDetector.isOperator(2)) {
               this.canvas.setPendingStateAsync((byte)5, null);
            } else {
               this.canvas.setPendingStateAsync((byte)22, null);
            }
            break;
         case 6:
            this.canvas.setPendingStateAsync((byte)2, new HashMap());
            break;
         case 7:
            GameConfig.soundEnabled = false;
            MainMIDlet.getInstance().exitGame(true);
         }
      }

   }

   public void tick() {
      this.slideStep();
   }

   /**
    * The cursor is visible for phases 0..3 of the 0..7 cycle, so the highlight is on for 4 ticks
    * and off for 4.
    */
   public boolean isCursorVisible() {
      return this.cursorPhase < 4;
   }

   public void advanceCursor() {
      ++this.cursorPhase;
      if(this.cursorPhase > 7) {
         this.cursorPhase = 0;
      }
   }

   public void resetCursor() {
      this.cursorPhase = 0;
   }
}
