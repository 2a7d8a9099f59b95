/*
 * Shows a short random line in a bubble over one battle unit on a timed cycle, and separately a
 * label bubble over retreating enemies. update alternates between a hidden wait of 100 timer units
 * and a visible spell of 15; show sets text only if a live target is present, and hide clears the
 * target. After each show the battle field's selectTarget runs, so whatever unit sits in target
 * when the next show runs is the one that gets the bubble.
 */
package iptv.geom;

import android.graphics.Color;
import android.graphics.NinePatch;
import app.draw.Graphics;
import app.draw.TextFont;
import app.battle.BattleStage;
import game.enemy.BattleUnit;
import game.enemy.EnemySprite;
import iptv.graphics.GraphicsUtils;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

public class SpeechBubble {
   public BattleUnit target;
   private String text;
   private int textWidth;
   private final int padLeft = 10;
   private final int padTop = 10;
   private final int lineHeight = 24;
   private NinePatch bubbleImage;
   private boolean visible;
   /**
    * Timer from TimerPool that drives the hide and show cycle; both hide and the visible branch of
    * show restart it.
    */
   private CountdownTimer timer = TimerPool.create();

   public SpeechBubble() {
      this.visible = false;
      this.bubbleImage = GraphicsUtils.loadNinePatch("gui/say.9.png");
      this.hide();
   }

   private void drawBubble(Graphics g, int cx, int cy, int w, int h) {
      // The box is 80 percent of w and shifted right by 5 percent of that. With w 264, boxW is
      // 211, drawX is cx + 10, the left edge cx - 105, and the height 24 + 10 + 24 = 58 starting
      // at cy - 12.
      int boxW = w * 80 / 100;
      int drawX = cx + boxW * 5 / 100;
      GraphicsUtils.drawNinePatchRect(g, this.bubbleImage, drawX - boxW / 2 - this.padLeft, cy - h / 2, boxW, h + this.padTop + this.lineHeight);
   }

   private void hide() {
      this.text = null;
      this.target = null;
      this.visible = false;
      this.timer.start(100);
   }

   private void show() {
      // With no target or a dead one, the hide path restarts the long wait instead of showing
      // anything.
      if(this.isIdle()) {
         this.hide();
      } else {
         this.text = this.randomLine();
         this.visible = true;
         this.timer.start(15);
      }

      MainCanvas.instance.battleStage.battleField.selectTarget();
   }

   private String randomLine() {
      // Any result outside 0 to 14 falls to the default, which returns the same line as case 0.
      switch(GraphicsUtils.randomInt(0, 15)) {
      case 0:
         return "\u518d\u5f80\u524d\u8d70\u4f1a\u6b7b\u4e48";
      case 1:
         return "\u8001\u5b50\u4fe1\u4e86\u4f60\u7684\u90aa";
      case 2:
         return "\u52c7\u5f80\u76f4\u524d";
      case 3:
         return "\u6211\u60f3\u56de\u5bb6";
      case 4:
         return "\u4e3a\u4f55\u653e\u5f03\u6cbb\u7597";
      case 5:
         return "\u6da8\u59ff\u52bf\u4e86";
      case 6:
         return "\u5c0f\u4f19\u4f34\u4eec\u90fd\u60ca\u5446\u4e86";
      case 7:
         return "\u4e00\u5207\u4ee5\u751f\u547d\u4e3a\u91cd";
      case 8:
         return "\u4e0d\u629b\u5f03~\u4e0d\u653e\u5f03~";
      case 9:
         return "\u4e0d\u8981\u8ff7\u604b\u54e5";
      case 10:
         return "\u7889\u5821\u4e86";
      case 11:
         return "\u5e05\u4eba\u4e0d\u8ba1\u5c0f\u4eba\u8fc7";
      case 12:
         return "\u957f\u5f97\u8ddf\u95f9\u7740\u73a9\u4f3c\u7684";
      case 13:
         return "\u8fd9\u4e8b\u4e0d\u8d56\u6211";
      case 14:
         return "\u5927\u738b~\u518d\u6253\u6211\u4e00\u6b21";
      default:
         return "\u518d\u5f80\u524d\u8d70\u4f1a\u6b7b\u4e48";
      }
   }

   public void draw(Graphics g) {
      // Drawn in screen space 118 pixels above the unit's position, with a fixed bubble width of
      // 264.
      if(this.visible && this.target != null && !this.target.isDead() && !this.target.isFinished()) {
         this.drawBubble(g, this.target.getPosX() - BattleStage.cameraPos, this.target.getPosY() - 88 - 30, 264, 24);
         GraphicsUtils.drawStyledText(g, this.text, this.target.getPosX() - BattleStage.cameraPos, this.target.getPosY() - 88 - 30, 96, 24, Color.BLACK);
      }

   }

   public void drawFor(Graphics g, EnemySprite ob) {
      if(ob.isRetreating()) {
         g.setFont(TextFont.create(0, 0, 36));
         // The bubble width follows the label as measured at font size 36.
         this.textWidth = (int)g.paint.measureText(ob.getLabel());
         this.drawBubble(g, ob.getPosX() - BattleStage.cameraPos, ob.getPosY() - 176, this.textWidth, 24);
         GraphicsUtils.drawStyledText(g, ob.getLabel(), ob.getPosX() - BattleStage.cameraPos, ob.getPosY() - 176, 96, 24, Color.BLACK);
      }

   }

   public boolean isIdle() {
      return this.target == null || this.target.isDead();
   }

   public void update() {
      if(this.visible) {
         if(this.timer.isFinished()) {
            this.hide();
         }
      } else if(this.timer.isFinished()) {
         this.show();
      }

   }
}
