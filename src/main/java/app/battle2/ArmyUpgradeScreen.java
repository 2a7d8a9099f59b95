/*
 * Lets the player spend points on a 5 by 4 grid of unit passive skills, one column per unit type,
 * one row per skill. The points are the sum of all stage star values minus the sum of all skill
 * levels. Both totals come from GameProgress and are recomputed by recalcPoints after every
 * change. A byte state drives drawing and touch handling: setPrevState only queues a state, and
 * update applies it through setState. setState removes the old state's touch areas and registers
 * the new state's. State 0 is the grid, 1 is the confirmation dialog and 4 is the overlay shown
 * while a payment is pending.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;

import iptv.io.SpriteActor;
import iptv.core.GameProgress;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.geom.Button;
import iptv.geom.Oscillator;
import mm.activation.AnalyticsHelper;
import app.draw.Graphics;

import java.lang.reflect.Array;
import java.util.HashMap;

public class ArmyUpgradeScreen {
   public MainCanvas canvas;
   private Oscillator fader;
   private Paint paint;
   private NinePatch bigPatch;
   private NinePatch smallPatch;
   int selectedCol;
   int selectedRow;
   /**
    * Indexed [col][row] like the icon tables; getDetailText reads the entry for the current
    * selection.
    */
   private String[][] skillDescs = new String[][]{{"步兵生命值+5%", "步兵增加闪避率10%", "步兵攻击力+10%", "步兵生命值+30%"}, {"骑兵生命值+5%", "骑兵暴击率增加10%", "骑兵攻击力+10%", "骑兵闪避率增加20%"}, {"弓兵生命值+5%", "弓兵暴击率增加10%", "弓兵攻击力+10%", "弓兵暴击率增加20%"}, {"术士生命值+5%", "术士攻击力+10%", "术士暴击率增加10%", "术士攻击力+20%"}, {"巨猿生命值+5%", "巨猿暴击率增加10%", "巨猿攻击力+10%", "巨猿闪避率增加20%"}};
   /**
    * Starts at Byte.MIN_VALUE, which matches no case in setState, so the first transition has
    * nothing to tear down.
    */
   private byte state = -128;
   private String[] labelImages = new String[]{"font/zi_134.png", "font/zi_0.png"};
   private String[] levelImages = new String[]{"font/zi_125.png", "font/zi_126.png", "font/zi_127.png", "font/zi_128.png", "font/zi_129.png"};
   /**
    * An icon from this table is drawn only once a skill is at its maximum level; lockedIcons is
    * used otherwise. lockedIcons' dimensions also size the grid in drawUnits and createButtons.
    */
   private String[][] normalIcons = new String[][]{{"icon/bubing1_0.png", "icon/bubing2_0.png", "icon/bubing3_0.png", "icon/bubing1_0.png"}, {"icon/bubing1_0.png", "icon/qibing2_0.png", "icon/qibing3_0.png", "icon/bubing2_0.png"}, {"icon/bubing1_0.png", "icon/gongbing2_0.png", "icon/gongbing3_0.png", "icon/gongbing2_0.png"}, {"icon/bubing1_0.png", "icon/shushi2_0.png", "icon/shushi3_0.png", "icon/shushi2_0.png"}, {"icon/bubing1_0.png", "icon/juyuan2_0.png", "icon/juyuan3_0.png", "icon/bubing2_0.png"}};
   private String[][] lockedIcons = new String[][]{{"icon/bubing1_1.png", "icon/bubing2_1.png", "icon/bubing3_1.png", "icon/bubing1_1.png"}, {"icon/bubing1_1.png", "icon/qibing2_1.png", "icon/qibing3_1.png", "icon/bubing2_1.png"}, {"icon/bubing1_1.png", "icon/gongbing2_1.png", "icon/gongbing3_1.png", "icon/gongbing2_1.png"}, {"icon/bubing1_1.png", "icon/shushi2_1.png", "icon/shushi3_1.png", "icon/shushi2_1.png"}, {"icon/bubing1_1.png", "icon/juyuan2_1.png", "icon/juyuan3_1.png", "icon/bubing2_1.png"}};
   private SpriteActor selectFrame;
   private SpriteActor coinIcon;
   private NinePatchPanel sidePanel;
   private TextPanel titleBanner;
   private NumberPainter infoPanel;
   private Button washButton;
   private Button[][] gridButtons;
   private Button cancelButton;
   private Button[] roleButtons;
   private int totalPoints;
   int usedPoints;
   int remainingPoints;
   private int lastRemainingPoints;
   private boolean dirty;
   PopupDialog menu;
   /**
    * Icon at column c, row r sits at x = 88 + 158c, y = 500 - 126r. Row 0 is at the bottom and row
    * 3 is at y = 122.
    */
   private final int baseX = 88;
   private final int baseY = 500;
   private final int colStep = 158;
   private final int rowStep = -126;
   private final int buttonWidth = 104;
   private final int buttonHeight = 103;
   private final int pipStep = 19;
   private final int pipOffset = 20;
   private final int pipSize = 5;
   /**
    * The queued state, applied by the next update.
    */
   private byte lastState = 0;

   public ArmyUpgradeScreen(MainCanvas canvas, HashMap params) {
      this.canvas = canvas;
      this.init();
      this.onEnter();
   }

   private void drawDetail(Graphics g) {
      GraphicsUtils.drawLabel(g, "font/zi_130.png", 64, 48, 20);
      this.infoPanel.drawNumber(g, 240, 48, this.totalPoints);
      this.coinIcon.paintAt(g, 864, 60);
      this.infoPanel.drawNumber(g, 930, 48, GameProgress.getCoins());
      this.sidePanel.draw(g);
      GraphicsUtils.drawWrappedOutlinedText(g, "激活兵种的被动技能。需要消耗过关评星。", 926, 130, 264, 40, -1, 36, false, 0);
      GraphicsUtils.drawLabel(g, "font/zi_131.png", 923, 310, 20);
      this.infoPanel.drawNumber(g, 998, 311, this.usedPoints);
      GraphicsUtils.drawLabel(g, "gui/ui_50.png", 1072, 304, 20);
      GraphicsUtils.drawLabel(g, "font/zi_132.png", 923, 370, 20);
      this.infoPanel.drawNumber(g, 998, 369, this.remainingPoints);
      GraphicsUtils.drawLabel(g, "gui/ui_50.png", 1072, 362, 20);
      // Selection fields start at Integer.MIN_VALUE, so the detail text and frame appear only once
      // both are non-negative.
      if (this.selectedCol >= 0 && this.selectedRow >= 0) {
         GraphicsUtils.drawLabel(g, "font/zi_133.png", 923, 428, 20);
         GraphicsUtils.drawOutlinedText(g, this.getDetailText(), 926, 485, -1, 26, false, 0);
         this.drawSelection(g);
      }

   }

   private void drawUnits(Graphics g) {
      for(int col = 0; col < this.lockedIcons.length; ++col) {
         GraphicsUtils.drawLabel(g, "gui/ui_60.png", this.baseX + this.colStep * col - 5, 608, 6);
         GraphicsUtils.drawLabel(g, this.levelImages[col], this.baseX + this.colStep * col + 52, 633, 96);

         for(int row = 0; row < this.lockedIcons[col].length; ++row) {
            GraphicsUtils.drawCachedImage(g, this.isMaxed(col, row) ? this.normalIcons[col][row] : this.lockedIcons[col][row], this.baseX + this.colStep * col, this.baseY + row * this.rowStep);
            // pips are centred under the icon, one per level of the skill
            int pipX = this.baseX + this.colStep * col - this.pipStep * (row + 2) / 2 + 52;
            int pipY = this.baseY + row * this.rowStep + this.buttonHeight - 10;

            int pip;
            // A skill in row r has r + 2 levels. The first getFormation pips are drawn filled, the
            // rest empty.
            for(pip = 0; pip < row + 2; ++pip) {
               GraphicsUtils.drawCachedImage(g, pip < GameProgress.getFormation(col, row) ? "gui/ui_58.png" : "gui/ui_59.png", pipX + this.pipStep * pip, pipY);
            }

            // a learnable skill gets its pips drawn again with the fading paint
            if (!this.isMaxed(col, row) && this.isUnlocked(col, row)) {
               // The paint's alpha follows the fader set in update, so these overlay pips pulse.
               for(pip = 0; pip < row + 2; ++pip) {
                  g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_58.png").getBitmap(), pipX + this.pipStep * pip, pipY, this.paint);
               }
            }
         }
      }

   }

   final boolean isUnlocked(int col, int row) {
      // Row 0 is always open. A higher row opens once it or the row below holds any level; e.g.
      // row 1 opens when row 0 has 1 level.
      return row <= 0 || GameProgress.getFormation(col, row) > 0 || GameProgress.getFormation(col, row - 1) > 0;
   }

   private void drawSelection(Graphics g) {
      this.selectFrame.paintAt(g, 88 + this.selectedCol * 158 + 52, 500 + this.selectedRow * -126 + 51);
   }

   private boolean isMaxed(int col, int row) {
      // The maximum level is row + 2, from 2 for row 0 to 5 for row 3.
      return GameProgress.getFormation(col, row) >= row + 2;
   }

   private void drawButtons(Graphics g) {
      GraphicsUtils.drawButtons(g, this.roleButtons, this.labelImages, this.bigPatch, this.smallPatch);
   }

   final boolean canLearn(int col, int row) {
      // True for an open skill below its maximum; the same test drawUnits uses for the pulsing
      // pips.
      return this.isUnlocked(col, row) && GameProgress.getFormation(col, row) < row + 2;
   }

   private void recalcPoints() {
      this.totalPoints = 0;

      int i;
      int j;
      int k;
      // Adds every star value across all stages in GameProgress' three-level star table.
      for(i = 0; i < GameProgress.getStageStarCount(); ++i) {
         for(j = 0; j < GameProgress.getStageStarRowLength(i); ++j) {
            for(k = 0; k < GameProgress.getStageStarLength(i, j); ++k) {
               this.totalPoints += GameProgress.getStageStar(i, j, k);
            }
         }
      }

      this.usedPoints = 0;

      // Each skill level costs one point, so a row 1 skill at level 3 uses 3.
      for(i = 0; i < GameProgress.getFormationCount(); ++i) {
         for(j = 0; j < GameProgress.getFormationLength(i); ++j) {
            this.usedPoints += GameProgress.getFormation(i, j);
         }
      }

      // update compares these two each frame and calls warnAndThrow if they differ.
      // remainingPoints must therefore change only through this method.
      this.lastRemainingPoints = this.remainingPoints = this.totalPoints - this.usedPoints;
   }

   private String getDetailText() {
      // Throws if the selection is still unset; drawDetail checks both indices first.
      return this.skillDescs[this.selectedCol][this.selectedRow];
   }

   private void updateMenuState() {
      // The style chooses which dialog button is highlighted when paint draws the menu: 1 for the
      // left, 2 for the right, 0 for neither.
      if (this.washButton.isHovered()) {
         this.menu.style = 1;
      } else if (this.cancelButton.isHovered()) {
         this.menu.style = 2;
      } else {
         this.menu.style = 0;
      }

   }

   private void createButtons() {
      this.roleButtons = new Button[2];

      for(int i = 0; i < this.roleButtons.length; ++i) {
         // Two buttons stacked 96 px apart in the side panel. Each listener gets its index, and
         // drawButtons labels them from labelImages in the same order.
         this.roleButtons[i] = new Button(949, 537 + i * 96, 212, 80, new SkillWashListener(this, i));
      }

      // Array.newInstance builds a rectangular Button[5][4], taking every column's length from
      // lockedIcons[0].
      int[] dimensions = new int[]{this.lockedIcons.length, this.lockedIcons[0].length};
      this.gridButtons = (Button[][])Array.newInstance(Button.class, dimensions);

      for(int col = 0; col < this.gridButtons.length; ++col) {
         for(int row = 0; row < this.gridButtons[col].length; ++row) {
            // Touch areas use the same origin and step as the drawn icons, 104 by 103 px each.
            this.gridButtons[col][row] = new Button(this.baseX + col * this.colStep, this.baseY + row * this.rowStep, this.buttonWidth, this.buttonHeight, new StarSelectListener(this, col, row));
         }
      }

      // The geometry comes from the dialog, so menu must exist before createButtons runs, as init
      // ensures.
      this.washButton = new Button(this.menu.getPairLeftButton(), new RetryListener(this));
      this.cancelButton = new Button(this.menu.getPairRightButton(), new ContinueListener(this));
   }

   public void init() {
      this.titleBanner = new TextPanel("title/biaoti_7.png");
      this.sidePanel = NinePatchPanel.create(898, 118, 310, 522, (byte)4);
      this.infoPanel = NumberPainter.create((byte)7);
      this.bigPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
      this.smallPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
      this.dirty = false;
      this.menu = new PopupDialog();
      this.selectFrame = new SpriteActor("role/xuankuang.role", 1);
      this.coinIcon = new SpriteActor("gui/tongqian.role", 10);
      // Integer.MIN_VALUE marks "nothing selected" for drawDetail.
      this.selectedRow = Integer.MIN_VALUE;
      this.selectedCol = Integer.MIN_VALUE;
      this.paint = new Paint();
      this.fader = new Oscillator((byte)8);
      ResourceCache.enqueue("gui/ui_60.png");
      // createButtons runs after menu is built. recalcPoints fills lastRemainingPoints before the
      // first update, and state 0 is only queued here and applied on that update.
      this.createButtons();
      this.recalcPoints();
      this.setPrevState((byte)0);
   }

   public void setState(byte newState) {
      // Tear down whatever the state being left registered or loaded.
      switch(this.state) {
      case 0:
         this.canvas.removeTouchClips(this.gridButtons);
         this.canvas.removeTouchClips(this.roleButtons);
         break;
      case 1:
         this.menu.reset();
         this.canvas.removeTouchClip(this.washButton);
         this.canvas.removeTouchClip(this.cancelButton);
         break;
      case 4:
         this.canvas.loadingAnimation.unloadFrames();
      }

      this.state = newState;
      switch(newState) {
      case 0:
         this.canvas.addTouchClips(this.gridButtons);
         this.canvas.addTouchClips(this.roleButtons);
         break;
      case 1:
         // this.state is already 1 here, so the dialog is handed the new state.
         this.menu.showTimed("是否花10元洗点?", (byte)2, this.state);
         this.canvas.addTouchClip(this.washButton);
         this.canvas.addTouchClip(this.cancelButton);
         break;
      case 4:
         this.canvas.loadingAnimation.loadFrames();
      }

   }

   public void onKey(int key) {
      switch(key) {
      // Key 4 leaves the screen; every other key is ignored.
      case 4:
         this.leave();
      default:
      }
   }

   protected void upgrade(int col, int row) {
      // Sets the skill straight to its maximum instead of adding one level. Raising a row 2 skill
      // from 1 to 4 therefore uses 3 more points once recalcPoints runs.
      GameProgress.setFormation(col, row, row + 2);
      this.recalcPoints();
      this.dirty = true;
   }

   public void paint(Graphics g) {
      this.titleBanner.draw(g);
      this.drawUnits(g);
      this.drawDetail(g);
      // The state-specific layer is drawn last so it covers the grid and side panel.
      switch(this.state) {
      case 0:
         this.drawButtons(g);
         break;
      case 1:
         this.menu.draw(g, this.menu.style);
         break;
      case 4:
         this.canvas.loadingAnimation.paint(g);
      }

   }

   protected int getMissingPips(int col, int row) {
      // The points an upgrade of this skill would consume; e.g. row 1 at level 1 gives 2.
      return row + 2 - GameProgress.getFormation(col, row);
   }

   public void onEnter() {
   }

   public void setPrevState(byte nextState) {
      this.lastState = nextState;
   }

   public void dispose() {
      // Leaving the state removes its touch areas (and the payment overlay)
      this.setState(Byte.MIN_VALUE);
      // paint must not run after this, since titleBanner is null.
      this.titleBanner.release();
      this.titleBanner = null;
   }

   public void update() {
      // Queued state changes are applied once per frame, here rather than inside setPrevState.
      // read once, not written back: a billing answer that comes in meanwhile is kept
      byte next = this.lastState;
      // setState runs only on an actual change, so touch areas are not added twice.
      if (next != this.state) {
         this.setState(next);
      }

      this.fader.advance();
      if (this.lastRemainingPoints != this.remainingPoints) {
         GraphicsUtils.warnAndThrow();
      }

      // Scales the fader value by 255/100 into an alpha; 50 gives 127.
      this.paint.setAlpha(this.fader.getValue() * 255 / 100);
      switch(this.state) {
      case 1:
         this.updateMenuState();
      default:
      }
   }

   public void leave() {
      if (this.dirty) {
         GameProgress.saveState();
      }

      // Progress is saved before the canvas is asked to switch to state 9 with empty parameters.
      this.canvas.setPendingStateAsync((byte)9, new HashMap());
   }

   protected void reset() {
      // Every level is set to 0, so recalcPoints returns all used points to the remaining total.
      for(int col = 0; col < GameProgress.getFormationCount(); ++col) {
         for(int row = 0; row < GameProgress.getFormationLength(col); ++row) {
            GameProgress.setFormation(col, row, 0);
         }
      }

      this.recalcPoints();
      this.dirty = true;
   }

   protected void requestBuy() {
      // state 4 shows the overlay until the payment callback arrives
      this.setPrevState((byte)4);
      // State 4 is queued before pay is called, so the overlay appears on the next update whenever
      // the callback arrives.
      MainMIDlet.getInstance().pay("PAYCODE_PLACEHOLDER", new ResetPointsCallback(this));
   }

   public void resetAll() {
      // Records the analytics events, resets and saves at once instead of waiting for leave.
      AnalyticsHelper.onEvent("s9");
      AnalyticsHelper.payOnce(6);
      AnalyticsHelper.useItemOnce(6);
      this.reset();
      GameProgress.saveState();
   }
}
