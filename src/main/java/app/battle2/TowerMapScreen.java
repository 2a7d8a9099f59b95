/*
 * Runs the world map as a small state machine: 0 shows build buttons and a back button, 3 a stage
 * grid for the chosen build, 6 the tower start panel, and 8 stands for stage select while a guide
 * is open. Listeners and keys request a mode through setLastState, and the next update applies it
 * through changeState. changeState removes the old mode's touch areas from the canvas before
 * adding the new mode's. loadAssets counts unlocked builds and cleared stars from GameProgress and
 * builds the reused buttons, and release drops them with the cached images.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;
import android.util.Log;

import app.battle.ui.TowerClearLogoAnimator;
import app.battle.ui.CampaignClearLogoAnimator;
import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.core.GameTables;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.geom.Oscillator;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;

import java.util.HashMap;

public class TowerMapScreen {
   int originX;
   int originY;
   MainCanvas canvas;
   /**
    * True unless some stage's slot at index 2 holds 0; decides whether the tower panel offers the
    * tower button.
    */
   private boolean allTowerCleared;
   private NinePatch backFrameActive;
   private NinePatch backFrameInactive;
   /**
    * Build picked in state 0; index 12 opens tower start instead of stage select.
    */
   byte selectedBuild;
   private Button backgroundButton;
   /**
    * Stage buttons per column of the selected build; each column's length is its unlocked count
    * from GameProgress, so rows can differ in length.
    */
   Button[][] stageButtons;
   TextPanel mapLabel;
   PopupDialog towerPanel;
   private Button towerButton;
   private Button confirmButton;
   private Button backButton;
   private Button[] buildButtons;
   private NinePatchPanel columnHeader;
   private NinePatchPanel rowSlot;
   NumberPainter infoLabel;
   /**
    * Hovered tower-panel button, 0 none, 1 tower, 2 confirm, passed to the panel's draw.
    */
   private byte buttonState;
   /**
    * Starts below every real state, so the first update sees lastState 0 differ and runs
    * changeState(0) with nothing to hide.
    */
   byte state = Byte.MIN_VALUE;
   byte selectedStage;
   byte selectedType;
   private Oscillator timer;
   /**
    * Top-left corners of the build images by build index; index 12 is the tower, and build buttons
    * take their size from the image.
    */
   final int[][] buildPositions = new int[][]{{604, 337}, {267, 87}, {689, 192}, {729, 480}, {496, 29}, {981, 1}, {1011, 389}, {319, 295}, {90, 276}, {360, 447}, {1004, 587}, {16, 506}, {13, 98}};
   private String mapImagePath;
   /**
    * Number of build buttons, and so of build images drawn and released.
    */
   private int stageCount;
   private String[] gateImages = new String[]{"world/map_z_15.png", "world/map_z_16.png", "world/map_z_17.png"};
   final int buttonWidth = 216;
   final int buttonHeight = 80;
   private final int towerBuildIndex = 12;
   private CampaignClearLogoAnimator tutorialPanel = null;
   private TowerClearLogoAnimator helpPanel = null;
   final int tileWidth = 300;
   final int tileHeight = 98;
   /**
    * Requested mode, applied by the next update when it differs from state.
    */
   private byte lastState = 0;
   private Paint overlayPaint;

   /**
    * towerPanel must exist before loadAssets, which takes the tower and confirm areas from it;
    * build select only appears on the first update.
    */
   public TowerMapScreen(MainCanvas canvas, HashMap params) {
      this.canvas = canvas;
      this.towerPanel = new PopupDialog();
      this.loadAssets();
      this.setLastState((byte)0);
      this.initTutorialPanel();
      this.initHelpPanel();
      this.showPendingTip();
   }

   private void drawMapBase(Graphics g) {
      GraphicsUtils.drawCachedImage(g, "world/map_x_1.png", 0, 0);
   }

   /**
    * One image per build button, so only unlocked builds (plus the tower once reached) are drawn.
    */
   private void drawBuildImages(Graphics g) {
      for(int i = 0; i < this.buildButtons.length; ++i) {
         GraphicsUtils.drawCachedImage(g, "world/map_g_" + (i + 1) + ".png", this.buildPositions[i][0], this.buildPositions[i][1]);
      }

   }

   private void showBuildSelect() {
      // The back button is recreated each time build select is shown, while the build buttons are
      // reused from loadAssets.
      this.backButton = new Button(522, 637, 213, 80, new MapBackListener(this));
      this.canvas.addTouchClip(this.backButton);
      this.canvas.addTouchClips(this.buildButtons);
   }

   private void drawHeader(Graphics g) {
      GraphicsUtils.drawCachedImage(g, "font/zi_130.png", 20, 10);
      GraphicsUtils.drawCachedImage(g, "font/zi_56.png", 210, 20);
      if(this.infoLabel != null) {
         this.infoLabel.draw(g);
      }

   }

   private void showStageSelect() {
      this.columnHeader = NinePatchPanel.create(228, 250, 240, 330, (byte)4);
      this.rowSlot = NinePatchPanel.create(248, 270, 222, 90, (byte)3);
      this.mapImagePath = "world/map_z_" + (this.selectedBuild + 1) + ".png";
      this.stageButtons = new Button[GameTables.stageBossIds[this.selectedBuild].length][];
      // Centers the grid: subtraction binds before >>, so on a 1280-wide screen with 3 columns,
      // (1280 - 900) >> 1 = 190.
      this.originX = GameConfig.screenWidth - this.stageButtons.length * this.tileWidth >> 1;
      this.originY = 260;
      this.mapLabel = new TextPanel(this.mapImagePath, this.stageButtons.length * this.tileWidth + 100, 600);

      for(byte column = 0; column < this.stageButtons.length; ++column) {
         // A column gets as many buttons as GameProgress reports for that build and column; a
         // value of 0 gives none.
         this.stageButtons[column] = new Button[GameProgress.getStageState(this.selectedBuild, column)];

         for(byte row = 0; row < this.stageButtons[column].length; ++row) {
            // Row r of column c sits at originX + 300c, originY + 98r, and passes its column as
            // stage and its row as type.
            this.stageButtons[column][row] = new Button(this.originX + column * this.tileWidth, this.originY + row * this.tileHeight, this.tileWidth, this.tileHeight, new StageClickListener(this, column, row));
         }
      }

      // backgroundButton lets a release outside mapLabel's bounds return to build select through
      // MapTouchListener.
      this.canvas.addTouchClip(this.backgroundButton);
      this.canvas.addTouchClips(this.stageButtons);
   }

   private void drawBackButton(Graphics g) {
      // The back button is drawn only in state 0 and only while neither clear panel exists; the
      // active frame is used while hovered.
      if(this.tutorialPanel == null && this.helpPanel == null) {
         switch(this.state) {
         case 0:
            if(this.backButton.isHovered()) {
               GraphicsUtils.drawNinePatch(g, this.backFrameActive, this.backButton);
            } else {
               GraphicsUtils.drawNinePatch(g, this.backFrameInactive, this.backButton);
            }

            GraphicsUtils.drawLabel(g, "font/zi_0.png", this.backButton.centerX(), this.backButton.centerY(), 96);
         }
      }

   }

   private void drawStageSelect(Graphics g) {
      if(this.mapLabel != null) {
         this.mapLabel.draw(g);
      }

      for(int column = 0; column < this.stageButtons.length; ++column) {
         // Adding 150, half of tileWidth, centers the column's label; column i uses gateImages[i],
         // which has three entries.
         GraphicsUtils.drawLabel(g, this.gateImages[column], this.originX + column * this.tileWidth + 150, this.originY - 50, 96);
         this.columnHeader.drawAligned(g, this.originX + column * this.tileWidth + 150, this.originY - 18, 80);

         // every column shows three slots; slots without a stage get a placeholder image
         for(int row = 0; row < 3; ++row) {
            // Adding 49, half of tileHeight 98, centers the slot in its row.
            this.rowSlot.drawAligned(g, this.originX + column * this.tileWidth + 150, this.originY + row * this.tileHeight + 49, 96);
            if(row < this.stageButtons[column].length) {
               GraphicsUtils.drawLabel(g, "world/map_x_" + (row + 5) + ".png", this.stageButtons[column][row].centerX(), this.stageButtons[column][row].centerY(), 96);
               GraphicsUtils.drawLabel(g, "gui/ui_51.png", this.stageButtons[column][row].centerX() - 111, this.stageButtons[column][row].centerY() - 45, 96);
            } else {
               GraphicsUtils.drawLabel(g, "world/map_z_14.png", this.originX + column * this.tileWidth + 150, this.originY + row * this.tileHeight + 49, 96);
            }

            // Stars are only looked up for builds below 12, the tower index.
            if(this.selectedBuild < 12 && GameProgress.getStageStar(this.selectedBuild, column, row) == 1) {
               GraphicsUtils.drawLabel(g, "gui/ui_50.png", this.stageButtons[column][row].centerX() - 111, this.stageButtons[column][row].centerY() - 45, 96);
            }
         }
      }

   }

   private void updateSelectedButton() {
      // The tower button is checked first, so it wins when both report hover.
      if(this.towerButton.isHovered()) {
         this.buttonState = 1;
      } else if(this.confirmButton.isHovered()) {
         this.buttonState = 2;
      } else {
         this.buttonState = 0;
      }

   }

   private void hideBuildSelect() {
      this.canvas.removeTouchClips(this.buildButtons);
      this.canvas.removeTouchClip(this.backButton);
   }

   private void hideStageSelect() {
      this.canvas.removeTouchClip(this.backgroundButton);
      this.canvas.removeTouchClips(this.stageButtons);
      this.canvas.removeTouchClip(this.backButton);
   }

   private void hideTowerStart() {
      // Undoes showTowerStart: resets the panel and removes its three touch areas.
      this.towerPanel.reset();
      this.canvas.removeTouchClip(this.backgroundButton);
      this.canvas.removeTouchClip(this.towerButton);
      this.canvas.removeTouchClip(this.confirmButton);
   }

   private void releaseTutorialPanel() {
      // The panel is nulled after release, so a later call from release or releasePanel does
      // nothing.
      if(this.tutorialPanel != null) {
         this.tutorialPanel.release();
         this.tutorialPanel = null;
      }

   }

   private void releaseHelpPanel() {
      if(this.helpPanel != null) {
         this.helpPanel.release();
         this.helpPanel = null;
      }

   }

   private void initTutorialPanel() {
      // Needs the stage clear flag at 1 and plays sound 13; initHelpPanel does the same for the
      // tower clear flag, so both panels can exist at once.
      if(GameProgress.getStageClear() == 1 && this.tutorialPanel == null) {
         this.tutorialPanel = new CampaignClearLogoAnimator(this);
         MainCanvas.getInstance().soundEffects.trigger(13);
      }

   }

   private void initHelpPanel() {
      if(GameProgress.getTowerClear() == 1 && this.helpPanel == null) {
         this.helpPanel = new TowerClearLogoAnimator(this);
         MainCanvas.getInstance().soundEffects.trigger(13);
      }

   }

   private void showPendingTip() {
      // At most one tip per construction: the first of tips 17 to 20 whose flag (4 to 7) is still
      // 0 and whose build (1 to 4) has its first star set.
      if(GameProgress.getTipFlag(4) == 0 && GameProgress.getStageStar(1, 0, 0) == 1) {
         this.canvas.tutorialDialog.show((byte)17);
      } else if(GameProgress.getTipFlag(5) == 0 && GameProgress.getStageStar(2, 0, 0) == 1) {
         this.canvas.tutorialDialog.show((byte)18);
      } else if(GameProgress.getTipFlag(6) == 0 && GameProgress.getStageStar(3, 0, 0) == 1) {
         this.canvas.tutorialDialog.show((byte)19);
      } else if(GameProgress.getTipFlag(7) == 0 && GameProgress.getStageStar(4, 0, 0) == 1) {
         this.canvas.tutorialDialog.show((byte)20);
      }

   }

   public void loadAssets() {
      ResourceCache.enqueue("font/zi_0.png");
      ResourceCache.enqueue("gui/ui_0.png");
      this.overlayPaint = new Paint();
      // Alpha 128 is about half opacity on the 0 to 255 scale.
      this.overlayPaint.setAlpha(128);

      for(int i = 0; i < 6; ++i) {
         ResourceCache.enqueue("world/map_x_" + (i + 1) + ".png");
      }

      this.timer = new Oscillator((byte)5);
      this.backFrameActive = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
      this.backFrameInactive = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
      this.stageCount = 0;
      int buildCount = GameProgress.getStageStateRowCount();

      // one more build is unlocked once the last stage of the last build is cleared
      for(int build = 0; build < buildCount && GameProgress.getStageState(build, 0) > 0; ++build) {
         ++this.stageCount;
         if(build == buildCount - 1) {
            // Example: with buildCount 12 and all unlocked, a nonzero star at row 1 of build 11's
            // last column gives stageCount 13, adding the tower at index 12.
            int lastValue = GameProgress.getStageStar(build, GameTables.stageBossIds[build].length - 1, 1);
            if(lastValue != 0) {
               ++this.stageCount;
            }
         }
      }

      // allTowerCleared falls to false at the first index-2 slot reading 0; clearedCount counts
      // every nonzero star.
      this.allTowerCleared = true;
      int clearedCount = 0;

      for(int build = 0; build < GameProgress.getStageStarCount(); ++build) {
         for(int stage = 0; stage < GameProgress.getStageStarRowLength(build); ++stage) {
            for(int slot = 0; slot < GameProgress.getStageStarLength(build, stage); ++slot) {
               if(this.allTowerCleared && slot == 2 && GameProgress.getStageStar(build, stage, slot) == 0) {
                  this.allTowerCleared = false;
               }

               if(GameProgress.getStageStar(build, stage, slot) != 0) {
                  ++clearedCount;
               }
            }
         }
      }

      this.infoLabel = new NumberPainter("font/zi_4.png", clearedCount, 250, 0, 20);
      this.buildButtons = new Button[this.stageCount];

      for(byte index = 0; index < this.buildButtons.length; ++index) {
         ResourceCache.enqueue("world/map_g_" + (index + 1) + ".png");
         // Each image is enqueued just before its width and height are read to size the button.
         this.buildButtons[index] = new Button(this.buildPositions[index][0], this.buildPositions[index][1], ResourceCache.getWidth("world/map_g_" + (index + 1) + ".png"), ResourceCache.getHeight("world/map_g_" + (index + 1) + ".png"), new BuildClickListener(this, index));
      }

      this.backgroundButton = new Button(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, new MapTouchListener(this));
      this.towerButton = new Button(this.towerPanel.getPairLeftButton(), new TowerButtonListener(this));
      // With the tower open, the panel uses a left/right pair (tower, confirm); otherwise confirm
      // alone takes the center slot.
      Area confirmArea = !this.allTowerCleared?this.towerPanel.getCenterButton():this.towerPanel.getPairRightButton();
      this.confirmButton = new Button(confirmArea, new TowerConfirmListener(this));
   }

   public void changeState(byte newState) {
      // Removes the old mode's buttons before the new mode adds its own. State 8 (set by
      // StageClickListener over stage select) removes the stage select's buttons.
      switch(this.state) {
      case 0:
         this.hideBuildSelect();
         break;
      case 8:
      case 3:
         this.hideStageSelect();
         break;
      case 6:
         this.hideTowerStart();
      }

      this.state = newState;
      switch(this.state) {
      case 0:
         this.showBuildSelect();
         break;
      case 3:
         this.showStageSelect();
         break;
      case 6:
         this.showTowerStart();
      }

   }

   public void handleKey(int keyCode) {
      // Key code 4 exits to the menu in state 0 unless the tutorial dialog is showing, and
      // requests build select in state 3; everything else is ignored.
      switch(this.state) {
      case 0:
         switch(keyCode) {
         case 4:
            if(this.canvas.tutorialDialog.isShowing()) {
               return;
            }

            this.exitToMenu();
            return;
         }

         return;
      case 3:
         switch(keyCode) {
         case 4:
            this.setLastState((byte)0);
            return;
         default:
            return;
         }
      default:
      }
   }

   public void render(Graphics g) {
      // Draw order sets layering: map, build images and header, then the mode's content, the back
      // button, and the clear panels on top.
      this.drawMapBase(g);
      this.drawBuildImages(g);
      this.drawHeader(g);
      switch(this.state) {
      case 3:
         this.drawStageSelect(g);
         break;
      case 6:
         if(this.towerPanel.isShown()) {
            // Drawn with the hover value kept current by update in state 6.
            this.towerPanel.draw(g, this.buttonState);
         }
      }

      this.drawBackButton(g);
      this.drawPanels(g);
   }

   public void onShow() {
   }

   // Called by MainCanvas when the map is left: the current mode's buttons, the panels and the images
   public void release() {
      // Same hide mapping as changeState, so the current mode's touch areas leave the canvas.
      switch(this.state) {
      case 0:
         this.hideBuildSelect();
         break;
      case 3:
      case 8:
         this.hideStageSelect();
         break;
      case 6:
         this.hideTowerStart();
      }

      this.releaseTutorialPanel();
      this.releaseHelpPanel();
      if(this.mapLabel != null) {
         this.mapLabel.release();
         this.mapLabel = null;
      }

      this.towerPanel.release();
      for(int i = 0; i < 6; ++i) {
         ResourceCache.release("world/map_x_" + (i + 1) + ".png");
      }

      // Releases exactly the build images enqueued in loadAssets, one per build button.
      for(int i = 0; i < this.buildButtons.length; ++i) {
         ResourceCache.release("world/map_g_" + (i + 1) + ".png");
      }

      ResourceCache.release("font/zi_0.png");
      ResourceCache.release("gui/ui_0.png");
   }

   public void releasePanel(byte panel) {
      // 0 drops the campaign-clear panel, 1 the tower-clear panel; other values do nothing.
      switch(panel) {
      case 0:
         this.releaseTutorialPanel();
         break;
      case 1:
         this.releaseHelpPanel();
      }

   }

   public void drawPanels(Graphics g) {
      if(this.tutorialPanel != null) {
         this.tutorialPanel.draw(g);
      }

      if(this.helpPanel != null) {
         this.helpPanel.draw(g);
      }

   }

   public void update() {
      // apply a state change requested through setLastState
      if(this.lastState != this.state) {
         this.changeState(this.lastState);
         this.lastState = this.state;
      }

      switch(this.state) {
      case 0:
         this.timer.advance();
         break;
      case 6:
         // Hover is refreshed each update so render's buttonState stays current.
         this.updateSelectedButton();
      }

   }

   public void setLastState(byte nextState) {
      // Only records the request, so touch areas are swapped in update rather than inside a
      // listener call.
      this.lastState = nextState;
   }

   public void exitToMenu() {
      // Asks the canvas for state 7 with no bundle through setPendingStateAsync.
      this.canvas.setPendingStateAsync((byte)7, null);
   }

   private void showTowerStart() {
      // Releases outside the panel go back to build select. The tower button and a message holding
      // tower level plus one (level 4 gives 5) appear only when allTowerCleared, and confirm is
      // always added.
      this.canvas.addTouchClip(this.backgroundButton);
      if(this.allTowerCleared) {
         Log.v("GameLog", "allGongChengClear = true");
         this.canvas.addTouchClip(this.towerButton);
         this.towerPanel.showTimed("\u901a\u5929\u5854\u5171100\u5c42\uff0c\u60a8\u5373\u5c06\u6311\u6218\u7b2c" + (GameProgress.getTowerLevel() + 1) + "\u5c42", (byte)2, (byte)1);
      } else {
         this.towerPanel.showTimed("\u5b8c\u6210\u6240\u6709\u5173\u5361\u653b\u57ce\u6218\u901a\u5929\u5854\u5f00\u542f", (byte)1, (byte)0);
      }

      this.canvas.addTouchClip(this.confirmButton);
   }
}
