/*
 * Shows the player's missions as a scrollable column of cards. A tap on a card can claim a
 * finished mission's reward or jump to the screen the mission points at. Static helpers, called by
 * other code when game events happen, keep the shared list in GameProgress.missions: they load the
 * catalogue from GameDataCache on demand and add, find, sort, progress and complete entries, and
 * describeReward both grants a reward and describes it. The instance side is a small state
 * machine: viewState 0 shows the list and close button, 1 shows a reward message, and 2 asks
 * whether to swallow a duplicate treasure. onPress, onDrag and onRelease feed scroll fields that
 * update() applies each frame, while setViewState changes which buttons the canvas routes touches
 * to.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Item;
import iptv.core.Task;
import iptv.debug.DebugLog;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.geom.Hit;
import iptv.geom.TouchHandler;
import iptv.ui.NinePatchPanel;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;

import java.util.HashMap;
import java.util.Vector;

public class MissionPanel implements TouchHandler {
   private Button closeButton;
   private Button listButton;
   private Area listArea;
   private Bitmap bottomEdge;
   private Bitmap topEdge;
   /**
    * Vertical shift applied to every row, kept between scrollMin and 0 by clampScroll; 0 puts the
    * first row at the top of listArea, and more negative values move the rows up.
    */
   private int scrollOffset;
   private TextPanel titleBar;
   /**
    * Starts at -128 so that no state matches until the constructor sets 0; 0 is the list, 1 the
    * single-button reward dialog and 2 the two-button swallow dialog.
    */
   byte viewState = -128;
   /**
    * Indexed by mission id through getTitleImage, so ids 0 to 24 have a title image and any other
    * id falls back to drawing the mission name as text.
    */
   private final String[] titleImagePaths = new String[]{"font/zi_116.png", "font/zi_104.png", "font/zi_105.png", "font/zi_106.png", "font/zi_107.png", "font/zi_108.png", "font/zi_109.png", "font/zi_110.png", "font/zi_111.png", "font/zi_112.png", "font/zi_113.png", "font/zi_114.png", "font/zi_115.png", "font/zi_117.png", "font/zi_118.png", "font/zi_119.png", "font/zi_120.png", "font/zi_121.png", "font/zi_122.png", "font/zi_123.png", "font/zi_124.png", "font/zi_99.png", "font/zi_100.png", "font/zi_98.png", "font/zi_101.png"};
   private NinePatchPanel inactiveSprite;
   private NinePatchPanel activeSprite;
   PopupDialog dialog;
   /**
    * Hover hint passed to dialog.draw: 1 when the accept or swallow button is hovered, 2 for
    * decline, 0 otherwise.
    */
   private byte optionMode;
   private NinePatch normalBorder;
   private NinePatch focusedBorder;
   private MainCanvas canvas;
   private Button swallowButton;
   private Button declineButton;
   private Button acceptButton;
   /**
    * Treasure rolled by fetchHero for a reward-type-10 mission, kept so that buildFusionMessage
    * and the dialog listeners can read it after the dialog appears.
    */
   private Item fusedHero;
   /**
    * Rows are drawn and hit-tested 132 pixels apart; each card is 110 tall, which leaves a
    * 22-pixel gap.
    */
   private final int rowHeight = 132;
   /**
    * Offset computed by onDrag and applied only in update, through clampScroll.
    */
   private int pendingScroll;
   /**
    * Lowest allowed scrollOffset, the negative of how far the rows overrun the list height: 10
    * missions give -(1320 - 528) = -792, while 3 missions give +132, which clampScroll treats as
    * no scrolling.
    */
   private int scrollMin = 0;
   /**
    * Pixels of vertical movement before a press becomes a drag; below it, the release counts as a
    * tap.
    */
   private final int dragThreshold = 10;
   private int dragStartY;
   private int scrollStart;
   private boolean dragging = false;
   /**
    * Text for the next dialog; it must be filled before setViewState(1 or 2), which hands its
    * current contents to the dialog.
    */
   StringBuffer messageBuffer = new StringBuffer();

   /**
    * Loads resources and opens in list mode; when tutorial flag 6 is still 0 it is set and
    * tutorial 9 is shown, so the tutorial appears only while the flag is unset.
    */
   public MissionPanel(MainCanvas canvas) {
      this.canvas = canvas;
      this.loadResources();
      this.onEnter();
      this.setViewState((byte)0);
      if (GameProgress.getTutorialFlag(6) == 0) {
         GameProgress.setTutorialFlag(6, 1);
         canvas.tutorialDialog.show(9);
      }

   }

   /**
    * Removes this exact instance, not an id, from the held missions; the result is false whether
    * or not anything was removed, and nothing is saved here.
    */
   public static boolean removeMission(Task mission) {
      GameProgress.missions.removeElement(mission);
      return false;
   }

   /**
    * Adds catalogue entry missionId unless a mission with that id is already held, and saves
    * progress either way; an id outside the catalogue range throws. The element added is the same
    * object held in GameDataCache.missionList.
    */
   public static void addMission(byte missionId) {
      if (GameDataCache.missionList == null) {
         GameDataCache.loadMissions();
      }

      if (missionId >= 0 && missionId <= GameDataCache.missionList.size() - 1) {
         if (!hasMission(missionId)) {
            GameProgress.missions.addElement(GameDataCache.missionList.elementAt(missionId));
         }

         GameProgress.saveState();
      } else {
         throw new IllegalArgumentException("非法类型,请传入0~24的byte数据!");
      }
   }

   /**
    * Raises mission 22's progress to level only when level is higher, so progress tracks the
    * highest level reported; nothing happens if mission 22 is not held.
    */
   public static void updateUpgradeMission(int level) {
      Task mission;
      if ((mission = findMission((byte)22)) != null && level > mission.getProgress()) {
         mission.setProgress(level);
      }

   }

   /**
    * Draws each held mission as an 814-wide card plus a 196-wide claim box, both 110 tall, at y =
    * listArea.y + scrollOffset + index * 132 and clipped to listArea, then draws the edge bitmaps
    * and the scroll bar. The claim box uses activeSprite once the target is reached, and its label
    * is hidden after the mission is finished.
    */
   private void drawMissionList(Graphics g) {
      g.clipToRect(this.listArea);
      int pos = 0;

      while(true) {
         if (pos < GameProgress.missions.size()) {
            Task mission = (Task)GameProgress.missions.elementAt(pos);
            if (mission.isTargetReached()) {
               this.activeSprite.drawSized(g, this.listArea.x, this.listArea.y + this.scrollOffset + pos * 132, 814, 110);
               this.activeSprite.drawSized(g, this.listArea.x + 836, this.listArea.y + this.scrollOffset + pos * 132, 196, 110);
               if (!mission.isFinished()) {
                  GraphicsUtils.drawLabel(g, "font/zi_95.png", this.listArea.x + 857, this.listArea.y + 30 + this.scrollOffset + pos * 132, 20);
               }
            } else {
               this.inactiveSprite.drawSized(g, this.listArea.x, this.listArea.y + this.scrollOffset + pos * 132, 814, 110);
               this.inactiveSprite.drawSized(g, this.listArea.x + 836, this.listArea.y + this.scrollOffset + pos * 132, 196, 110);
               if (!mission.isFinished()) {
                  GraphicsUtils.drawLabel(g, "font/zi_102.png", this.listArea.x + 857, this.listArea.y + 30 + this.scrollOffset + pos * 132, 20);
               }
            }

            // The jump icon sits on the same 94 by 54 spot that handleListTouch hit-tests.
            if (mission.canJump()) {
               GraphicsUtils.drawCachedImage(g, "gui/ui_63.png", this.listArea.x + 700, this.listArea.y + this.scrollOffset + pos * 132 + 50);
            }

            String titleImage;
            if ((titleImage = this.getTitleImage(mission.getId())) == null) {
               GraphicsUtils.drawColoredText(g, mission.getName(), this.listArea.x + 40, this.listArea.y + 16 + this.scrollOffset + pos * 132, -16777216, 20);
            } else {
               GraphicsUtils.drawLabel(g, titleImage, this.listArea.x + 24, this.listArea.y + 16 + this.scrollOffset + pos * 132, 20);
            }

            // Finished missions show the achievement title for their cap rank in red (-65536 is
            // opaque ARGB red); the others show the reward text in black.
            if (mission.isFinished()) {
               GraphicsUtils.drawColoredText(g, "激活成就:" + this.getRankTitle(mission.getCapAchieved()), this.listArea.x + 20, this.listArea.y + 54 + this.scrollOffset + pos * 132, -65536, 20);
            } else {
               GraphicsUtils.drawColoredText(g, mission.getRewardDescription(), this.listArea.x + 20, this.listArea.y + 54 + this.scrollOffset + pos * 132, -16777216, 20);
            }

            // One-off missions (level 0 or 1) show a fixed description, and repeating ones (level
            // 2) show progress over target, such as 3/10.
            switch(mission.getLevel()) {
            case 0:
            case 1:
               GraphicsUtils.drawColoredText(g, this.getMissionDescription(mission.getId()), this.listArea.x + 204, this.listArea.y + 12 + this.scrollOffset + pos * 132, -16777216, 20);
               break;
            case 2:
               GraphicsUtils.drawColoredText(g, "" + mission.getProgress() + "/" + mission.getTargetCount(), this.listArea.x + 456, this.listArea.y + 12 + this.scrollOffset + pos * 132, -16777216, 20);
            }

            ++pos;
            continue;
         }

         // pos is reused here as a y coordinate. At scrollOffset 0 the top edge sits just above
         // the list, outside the clip, and it slides down as the list scrolls, stopping at
         // listArea.y; with the 58-pixel edge it is fully shown after 58 pixels of scroll.
         pos = this.listArea.y - this.topEdge.getHeight() - this.scrollOffset;
         if (pos > this.listArea.y) {
            pos = this.listArea.y;
         }

         g.drawBitmap(this.topEdge, this.listArea.x, pos);
         // The bottom edge sits just below the visible area when scrollOffset equals scrollMin and
         // rises no higher than flush with the list bottom, so it shows while more rows remain
         // below.
         pos = this.listArea.y + this.listArea.height + this.scrollMin - this.scrollOffset;
         if (pos < this.listArea.y + this.listArea.height - this.bottomEdge.getHeight()) {
            pos = this.listArea.y + this.listArea.height - this.bottomEdge.getHeight();
         }

         g.drawBitmap(this.bottomEdge, this.listArea.x, pos);
         GraphicsUtils.drawRectOutline(g, this.listArea.x + this.listArea.width - 10, this.listArea.y, 9, this.listArea.height - 1, -1);
         // pos now holds the total content height, and the thumb is the visible fraction of it:
         // with 10 missions its height is 528*528/1320 - 2 = 209, and at scrollOffset -792 it
         // starts 316 pixels down.
         pos = GameProgress.missions.size() * 132;
         GraphicsUtils.drawRectWithColor(g, this.listArea.x + this.listArea.width - 8, this.listArea.y - this.scrollOffset * this.listArea.height / pos + 1, 6, this.listArea.height * this.listArea.height / pos - 2, -1);
         g.resetClip();
         return;
      }
   }

   /**
    * Same as addMission except that it does not save, so a batch caller such as resetMissions
    * saves once at the end.
    */
   public static void queueMission(byte missionId) {
      if (GameDataCache.missionList == null) {
         GameDataCache.loadMissions();
      }

      if (missionId >= 0 && missionId <= GameDataCache.missionList.size() - 1) {
         if (!hasMission(missionId)) {
            GameProgress.missions.addElement(GameDataCache.missionList.elementAt(missionId));
         }

      } else {
         throw new IllegalArgumentException("非法类型,请传入0~24的byte数据!");
      }
   }

   /**
    * A negative count throws; otherwise mission 23's progress grows by count through
    * addProgressCapped, and a missing mission 23 is only logged.
    */
   public static void setSoldierCount(int count) {
      if (count < 0) {
         throw new IllegalArgumentException("小兵数量不能小于0");
      } else {
         Task mission;
         if ((mission = findMission((byte)23)) == null) {
            DebugLog.logMessage("没有此类任务!");
         } else {
            mission.addProgressCapped(count);
         }
      }
   }

   /**
    * Uses the focused nine-patch while the close button is hovered, then centres the label on the
    * button.
    */
   private void drawCloseButton(Graphics g) {
      if (this.closeButton.isHovered()) {
         GraphicsUtils.drawNinePatch(g, this.focusedBorder, this.closeButton);
      } else {
         GraphicsUtils.drawNinePatch(g, this.normalBorder, this.closeButton);
      }

      GraphicsUtils.drawLabel(g, "font/zi_0.png", this.closeButton.centerX(), this.closeButton.centerY(), 96);
   }

   /**
    * Grants the reward of the held mission with this id, saves progress and returns text
    * describing the reward. It returns null if no such mission is held and throws if the id is
    * outside the catalogue. Type 10 grants nothing and yields an empty string, because
    * handleListTouch handles the treasure reward itself.
    */
   public static String describeReward(byte missionId) {
      if (GameDataCache.missionList == null) {
         GameDataCache.loadMissions();
      }

      if (missionId >= 0 && missionId <= GameDataCache.missionList.size() - 1) {
         Task mission = findMission(missionId);
         String result;
         if (mission == null) {
            result = null;
            return result;
         } else {
            StringBuffer buffer = new StringBuffer();
            switch(mission.getRewardType()) {
            case 0:
            case 1:
            case 3:
            case 4:
               // Types 0, 1, 3 and 4 are item indices, used both for the count and for the
               // ShopScene.itemNames lookup.
               GameProgress.addItemCount(mission.getRewardType(), mission.getRewardCount());
               buffer.append(ShopScene.itemNames[mission.getRewardType()] + "X" + mission.getRewardCount());
               break;
            case 2:
               buffer.append("开启谜之宝箱,铜钱X" + ShopScene.rollRandomCoins());
               break;
            case 5:
            case 12:
            default:
               throw new IllegalArgumentException("不存在该奖励类型" + mission.getRewardType() + "!");
            case 6:
               GameProgress.addGold(mission.getRewardCount());
               buffer.append(mission.getRewardCount() + "铜钱");
               break;
            case 7:
               GameProgress.addPoints(mission.getRewardCount());
               buffer.append(mission.getRewardCount() + "积分");
               break;
            case 8:
               // Only the first unit with id 1 is raised, and the text is appended even when no
               // such unit exists.
               for(int i = 0; i < GameProgress.units.length; ++i) {
                  if (GameProgress.units[i] != null && GameProgress.units[i].getId() == 1) {
                     GameProgress.units[i].setLevel(GameProgress.units[i].getLevel() + mission.getRewardCount());
                     break;
                  }
               }

               buffer.append("孙悟空等级+" + mission.getRewardCount());
               break;
            case 9:
               GameProgress.addSoldierLevel(0, mission.getRewardCount());
               GameProgress.addSoldierLevel(1, mission.getRewardCount());
               buffer.append("步兵等级+" + mission.getRewardCount() + "，骑兵等级+" + mission.getRewardCount());
               break;
            case 10:
               break;
            case 11:
               GameProgress.addItemCount(0, mission.getRewardCount());
               GameProgress.addItemCount(1, mission.getRewardCount());
               buffer.append(ShopScene.itemNames[0] + "X" + mission.getRewardCount());
               buffer.append(",");
               buffer.append(ShopScene.itemNames[1] + "X" + mission.getRewardCount());
            }

            GameProgress.saveState();
            result = buffer.toString();
            return result;
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Maps a cap rank of 1 to 3 to an achievement title; any other rank gives an empty string.
    */
   private String getRankTitle(int rank) {
      String title;
      switch(rank) {
      case 1:
         title = "齐天大圣";
         break;
      case 2:
         title = "舍我其谁";
         break;
      case 3:
         title = "得道升天";
         break;
      default:
         title = "";
      }

      return title;
   }

   /**
    * Tests each row for a tap on its claim box or its jump icon and returns true when the tap
    * started an action. A tap on a claim box that cannot be claimed plays sound 16 and ends the
    * search with false.
    */
   private boolean handleListTouch(int touchX, int touchY) {
      for(int row = 0; row < GameProgress.missions.size(); ++row) {
         Task mission = (Task)GameProgress.missions.elementAt(row);
         if (Hit.inRect(touchX, touchY, this.listArea.x + 836, this.listArea.y + this.scrollOffset + row * 132, 196, 110)) {
            if (mission.isTargetReached() && !mission.isFinished()) {
               // A fresh buffer for each claim, so text from an earlier dialog never carries over.
               this.messageBuffer = new StringBuffer();
               if (mission.getRewardType() == 10) {
                  this.fusedHero = this.fetchHero();
                  // Field 0 of treasure slot id - 1 marks ownership. A first copy stores fields 1
                  // to 5 from the item and shows a notice, while a copy already owned leads to the
                  // swallow choice in state 2.
                  if (GameProgress.getTreasureValue(this.fusedHero.getId() - 1, 0) == 0) {
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 0, 1);
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 1, this.fusedHero.getValue());
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 2, this.fusedHero.getRequiredLevel());
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 3, this.fusedHero.getAttackBonus());
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 4, this.fusedHero.getDefenseBonus());
                     GameProgress.setTreasureValue(this.fusedHero.getId() - 1, 5, this.fusedHero.getDurability());
                     this.messageBuffer.append("恭喜您完成任务!\n奖励随机法宝。[");
                     this.messageBuffer.append(this.fusedHero.getName());
                     this.messageBuffer.append("]已放入背包");
                     this.setViewState((byte)1);
                  } else {
                     this.messageBuffer.append("恭喜您完成任务!\n奖励随机法宝。[");
                     this.messageBuffer.append(this.fusedHero.getName());
                     this.messageBuffer.append("]已存在,是否进行吞噬?");
                     this.setViewState((byte)2);
                  }
               } else {
                  this.messageBuffer.append("恭喜您完成任务!\n");
                  this.messageBuffer.append("任务奖励:");
                  this.messageBuffer.append(describeReward((byte)mission.getType()));
                  this.setViewState((byte)1);
               }

               // The mission is completed in both branches before the dialog is answered.
               // scrollMin is then recomputed because completing a one-off mission removes its
               // row.
               completeMission((byte)mission.getType());
               MainCanvas.getInstance().soundEffects.trigger(15);
               this.scrollMin = -(GameProgress.missions.size() * 132 - this.listArea.height);
               return true;
            }

            MainCanvas.getInstance().soundEffects.trigger(16);
            break;
         }

         if (Hit.inRect(touchX, touchY, this.listArea.x + 700, this.listArea.y + this.scrollOffset + row * 132 + 50, 94, 54) && mission.canJump()) {
            // The extras always carry nextView 7, and target 3 also carries shopIndex 2; the
            // canvas switches to the target later through setPendingStateAsync.
            HashMap extras = new HashMap();
            extras.put("nextView", "7");
            byte target = (byte)mission.getJumpTarget();
            switch(target) {
            case 3:
               extras.put("shopIndex", "2");
               break;
            default:
               break;
            }

            this.canvas.setPendingStateAsync(target, extras);
            return true;
         }
      }

      return false;
   }

   /**
    * Returns null for ids outside the 25-entry path table, which makes drawMissionList fall back
    * to text.
    */
   private String getTitleImage(int id) {
      return id >= 0 && id < this.titleImagePaths.length ? this.titleImagePaths[id] : null;
   }

   /**
    * Returns false when no mission with this id is held. One-off missions (level 0 or 1) are
    * removed, repeating missions 21 to 24 reset through updateState, and any other level-2 id
    * throws; a mission of another level is left alone but still returns true.
    */
   public static boolean completeMission(byte missionId) {
      Task mission;
      boolean found;
      if ((mission = findMission(missionId)) == null) {
         found = false;
         return found;
      } else {
         switch(mission.getLevel()) {
         case 0:
         case 1:
            removeMission(mission);
            break;
         case 2:
            switch(mission.getId()) {
            case 21:
               mission.updateState();
               break;
            case 22:
               mission.updateState();
               break;
            case 23:
               mission.updateState();
               break;
            case 24:
               mission.updateState();
               break;
            default:
               throw new IllegalArgumentException("日常任务中不包含该任务 id=" + mission.getId() + ",请检查数据文件!");
            }
         }

         found = true;
         return found;
      }
   }

   /**
    * The offset is clamped to [scrollMin, 0]. A positive scrollMin (short list) yields 0, so the
    * list stays at the top.
    */
   private void clampScroll(int offset) {
      if (offset > 0 || this.scrollMin > 0) {
         offset = 0;
      } else if (offset < this.scrollMin) {
         offset = this.scrollMin;
      }

      this.scrollOffset = offset;
   }

   /**
    * Removes the first held mission with this id, and saves only when one was removed.
    */
   public static boolean removeMissionById(byte missionId) {
      boolean removed = false;

      int i;
      for(i = 0; i < GameProgress.missions.size(); ++i) {
         if (((Task)GameProgress.missions.elementAt(i)).getId() == missionId) {
            GameProgress.missions.removeElementAt(i);
            GameProgress.saveState();
            removed = true;
            break;
         }
      }

      return removed;
   }

   /**
    * Fixed objective text for missions 0 to 20; any other id gives an empty string.
    */
   private String getMissionDescription(int id) {
      switch(id) {
      case 0:
         return "打过通天塔第100层";
      case 1:
         return "关卡黑风山武将战取得胜利";
      case 2:
         return "关卡白骨岭武将战取得胜利";
      case 3:
         return "关卡车迟国武将战取得胜利";
      case 4:
         return "关卡东海龙宫第2小关武将战取得胜利";
      case 5:
         return "关卡阎罗殿第3小关武将战取得胜利";
      case 6:
         return "关南天门第2小关武将战取得胜利";
      case 7:
         return "关卡盘丝洞第2小关武将战取得胜利";
      case 8:
         return "关卡平顶山第2小关武将战取得胜利";
      case 9:
         return "关卡火焰山第3小关武将战取得胜利";
      case 10:
         return "关卡狮驼岭第3小关武将战取得胜利";
      case 11:
         return "关卡花果山武将战取得胜利";
      case 12:
         return "关卡五庄观武将战取得胜利";
      case 13:
         return "使用铜钱为任意兵种增加1000经验";
      case 14:
         return "使用铜钱为任意武将增加1000经验";
      case 15:
         return "开启一次迷之宝箱";
      case 16:
         return "使用铜钱进行一次寻宝";
      case 17:
         return "在战斗中使用一次雷电技能";
      case 18:
         return "在酒馆宴请一次武将";
      case 19:
         return "给任意一个武将食用蟠桃";
      case 20:
         return "在武将营里为任意武将洗属性";
      default:
         return "";
      }
   }

   /**
    * Logs every catalogue entry, then queues every repeating (level 2) mission and mission 1,
    * skipping any already held, and finally sorts and saves once.
    */
   public static void resetMissions() {
      if (GameDataCache.missionList == null) {
         GameDataCache.loadMissions();
      }

      int i;
      for(i = 0; i < GameDataCache.missionList.size(); ++i) {
         ((Task)GameDataCache.missionList.elementAt(i)).printInfo();
      }

      for(i = 0; i < GameDataCache.missionList.size(); ++i) {
         if (((Task)GameDataCache.missionList.elementAt(i)).getLevel() == 2) {
            queueMission((byte)i);
         }
      }

      queueMission((byte)1);
      sortMissions();
      GameProgress.saveState();
   }

   /**
    * Linear scan of the held missions by id.
    */
   public static boolean hasMission(byte missionId) {
      boolean found = false;

      for(int i = 0; i < GameProgress.missions.size(); ++i) {
         if (((Task)GameProgress.missions.elementAt(i)).getId() == missionId) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Returns the first held mission whose id matches, or null; callers treat null as "mission not
    * held".
    */
   public static Task findMission(byte missionId) {
      for(int i = 0; i < GameProgress.missions.size(); ++i) {
         if (((Task)GameProgress.missions.elementAt(i)).getId() == missionId) {
            Task mission = (Task)GameProgress.missions.elementAt(i);
            return mission;
         }
      }

      return null;
   }

   /**
    * This is a selection sort by level, in ascending order. The strict '>' keeps the earlier entry
    * among equal levels, so the sort is stable. The result is a new Vector that replaces
    * GameProgress.missions, so references to the old Vector no longer see the list.
    */
   public static void sortMissions() {
      Task lowest = null;
      Vector sorted = new Vector();

      while(!GameProgress.missions.isEmpty()) {
         for(int i = 0; i < GameProgress.missions.size(); ++i) {
            if (lowest == null || lowest.getLevel() > ((Task)GameProgress.missions.elementAt(i)).getLevel()) {
               lowest = (Task)GameProgress.missions.elementAt(i);
            }
         }

         sorted.addElement(lowest);
         GameProgress.missions.removeElement(lowest);
         lowest = null;
      }

      GameProgress.missions = sorted;
   }

   /**
    * Needs listArea and dialog to exist already, since the list button covers listArea and the
    * three dialog buttons take the dialog's button rectangles; each listener receives this panel.
    */
   private void createButtons() {
      this.closeButton = new Button(976, 635, 212, 80, new MissionCloseListener(this));
      this.listButton = new Button(this.listArea, this);
      this.acceptButton = new Button(this.dialog.getCenterButton(), new MissionAcceptListener(this));
      this.swallowButton = new Button(this.dialog.getPairLeftButton(), new MissionSwallowListener(this));
      this.declineButton = new Button(this.dialog.getPairRightButton(), new MissionDeclineListener(this));
   }

   /**
    * Applies a game event to the held mission of this type; if that mission is not held, only a
    * log line is written, so an unknown type throws only when a mission with that id is held.
    * Types 0 to 12 are finished in dialogue, counter types gain one, 21 recounts star ratings and
    * 22 is left to updateUpgradeMission.
    */
   public static void triggerMissionEvent(byte type) {
      Task mission;
      if ((mission = findMission(type)) == null) {
         DebugLog.logMessage("没有此类任务!");
      } else {
         DebugLog.logMessage("MissionEvent type=" + type);
         int stars;
         switch(type) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
            DebugLog.logMessage("此任务应当在对话中完成");
            break;
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 23:
         case 24:
            DebugLog.logMessage("此任务为累计任务");
            mission.addOneProgress();
            break;
         case 21:
            DebugLog.logMessage("此任务为关卡评星");
            stars = 0;

            // count every stage slot that has a non-zero rating
            for(int i = 0; i < GameProgress.getStageStarCount(); ++i) {
               for(int j = 0; j < GameProgress.getStageStarRowLength(i); ++j) {
                  for(int k = 0; k < GameProgress.getStageStarLength(i, j); ++k) {
                     if (GameProgress.getStageStar(i, j, k) != 0) {
                        ++stars;
                     }
                  }
               }
            }

            // Progress is overwritten rather than added to, so repeated events do not count the
            // same stars twice.
            mission.setProgress(stars);
            break;
         case 22:
            DebugLog.logMessage("这个任务营调用onHeroUpgrade()");
            break;
         default:
            throw new IllegalArgumentException("非法类型,请传入0~24的byte数据!");
         }

      }
   }

   /**
    * Runs every frame while a dialog is up.
    */
   private void updateDialogMode() {
      if (this.acceptButton.isHovered() || this.swallowButton.isHovered()) {
         this.optionMode = 1;
      } else if (this.declineButton.isHovered()) {
         this.optionMode = 2;
      } else {
         this.optionMode = 0;
      }

   }

   /**
    * Loads the treasure catalogue only for this pick and clears it afterwards; the returned
    * reference keeps the chosen item after the catalogue is cleared.
    */
   private Item fetchHero() {
      GameDataCache.loadTreasures();
      Item hero = (Item)GraphicsUtils.randomElement(GameDataCache.treasureList);
      GameDataCache.clearTreasures();
      return hero;
   }

   /**
    * Applies the drag only while the list is held and a drag is confirmed, so a tap never moves
    * the list.
    */
   private void applyPendingScroll() {
      if (this.listButton.isPressed() && this.dragging) {
         this.clampScroll(this.pendingScroll);
      }

   }

   /**
    * The build order matters: listArea comes before the edge bitmaps that take its width, and both
    * the dialog and listArea come before createButtons. scrollMin assumes 132-pixel rows and a
    * 528-pixel list height; the title and label images are queued for loading, and the held
    * missions are sorted by level.
    */
   public void loadResources() {
      this.titleBar = new TextPanel("title/biaoti_8.png", 1168, GameConfig.screenHeight);
      this.dialog = new PopupDialog();
      this.listArea = new Area(116, 120, 1048, 528);
      this.scrollOffset = 0;
      this.bottomEdge = GraphicsUtils.loadScaledBitmap("gui/ui_57.png", this.listArea.width, 58);
      // The top edge is the bottom edge flipped vertically, so the two mirror each other at the
      // ends of the list.
      this.topEdge = GraphicsUtils.flipVertical(this.bottomEdge);
      this.focusedBorder = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
      this.normalBorder = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
      this.createButtons();
      this.scrollMin = -(GameProgress.missions.size() * 132 - this.listArea.height);
      int i = 0;

      while(true) {
         if (i < this.titleImagePaths.length) {
            ResourceCache.enqueue(this.titleImagePaths[i]);
            ++i;
            continue;
         }

         ResourceCache.enqueue("font/zi_94.png");
         ResourceCache.enqueue("font/zi_95.png");
         ResourceCache.enqueue("gui/ui_63.png");
         this.inactiveSprite = NinePatchPanel.createDefault((byte)3);
         this.activeSprite = NinePatchPanel.createDefault((byte)9);
         sortMissions();
         return;
      }
   }

   /**
    * Removes the new state's buttons before adding them, so entering the same state twice does not
    * register them twice. The dialog states show messageBuffer's current text with dialog type 1
    * or 2.
    */
   public void setViewState(byte state) {
      switch(state) {
      case 0:
         this.canvas.removeTouchClip(this.listButton);
         this.canvas.removeTouchClip(this.closeButton);
         break;
      case 1:
         this.canvas.removeTouchClip(this.acceptButton);
         break;
      case 2:
         this.canvas.removeTouchClip(this.swallowButton);
         this.canvas.removeTouchClip(this.declineButton);
      }

      this.viewState = state;
      switch(state) {
      case 0:
         this.canvas.addTouchClip(this.listButton);
         this.canvas.addTouchClip(this.closeButton);
         break;
      case 1:
         this.dialog.showTimed(this.messageBuffer.toString(), (byte)1, this.viewState);
         this.canvas.addTouchClip(this.acceptButton);
         break;
      case 2:
         this.dialog.showTimed(this.messageBuffer.toString(), (byte)2, this.viewState);
         this.canvas.addTouchClip(this.swallowButton);
         this.canvas.addTouchClip(this.declineButton);
      }

   }

   public void onKeyPressed(int keyCode) {
   }

   /**
    * Title and list are always drawn; the close button only in list mode, and the dialog on top
    * only while it reports itself shown.
    */
   public void draw(Graphics g) {
      this.titleBar.draw(g);
      this.drawMissionList(g);
      switch(this.viewState) {
      case 0:
         this.drawCloseButton(g);
         break;
      case 1:
      case 2:
         if (this.dialog.isShown()) {
            this.dialog.draw(g, this.optionMode);
         }
      }

   }

   @Override
   public boolean onPress(int touchX, int touchY) {
      // Records the press. pendingScroll starts equal to scrollOffset, since the y difference is
      // zero, and dragging is reset so that each press starts as a possible tap.
      this.dragStartY = touchY;
      this.scrollStart = this.scrollOffset;
      this.pendingScroll = this.scrollStart + this.dragStartY - touchY;
      this.dragging = false;
      return true;
   }

   /**
    * Merges a duplicate treasure into the stored one: each of the five stored fields gains a tenth
    * of the item's value, rounded down. The message lists only stats whose tenth is positive, two
    * per line. For values 25, 5, 40, 30 and 12 the tenths are 2, 0, 4, 3 and 1, which gives two
    * lines of two stats each with the second stat left out.
    */
   protected void buildFusionMessage() {
      GameProgress.addTreasureValue(this.fusedHero.getId() - 1, 1, this.fusedHero.getValue() / 10);
      GameProgress.addTreasureValue(this.fusedHero.getId() - 1, 2, this.fusedHero.getRequiredLevel() / 10);
      GameProgress.addTreasureValue(this.fusedHero.getId() - 1, 3, this.fusedHero.getAttackBonus() / 10);
      GameProgress.addTreasureValue(this.fusedHero.getId() - 1, 4, this.fusedHero.getDefenseBonus() / 10);
      GameProgress.addTreasureValue(this.fusedHero.getId() - 1, 5, this.fusedHero.getDurability() / 10);
      this.messageBuffer = new StringBuffer();
      this.messageBuffer.append("[" + this.fusedHero.getName() + "]融合成功!\n");
      boolean appendedAny = false;
      int statCount = 0;
      if (this.fusedHero.getValue() / 10 > 0) {
         this.messageBuffer.append("力量+" + this.fusedHero.getValue() / 10);
         ++statCount;
         appendedAny = true;
      }

      // two stats per line; appendedAny is cleared at each break, so a skipped stat adds none
      if (appendedAny && statCount % 2 == 0) {
         this.messageBuffer.append("\n");
         appendedAny = false;
      }

      if (this.fusedHero.getRequiredLevel() / 10 > 0) {
         this.messageBuffer.append("根骨+" + this.fusedHero.getRequiredLevel() / 10);
         ++statCount;
         appendedAny = true;
      }

      if (appendedAny && statCount % 2 == 0) {
         this.messageBuffer.append("\n");
         appendedAny = false;
      }

      if (this.fusedHero.getAttackBonus() / 10 > 0) {
         this.messageBuffer.append("机敏+" + this.fusedHero.getAttackBonus() / 10);
         ++statCount;
         appendedAny = true;
      }

      if (appendedAny && statCount % 2 == 0) {
         this.messageBuffer.append("\n");
         appendedAny = false;
      }

      if (this.fusedHero.getDefenseBonus() / 10 > 0) {
         this.messageBuffer.append("道行+" + this.fusedHero.getDefenseBonus() / 10);
         ++statCount;
         appendedAny = true;
      }

      if (appendedAny && statCount % 2 == 0) {
         this.messageBuffer.append("\n");
         appendedAny = false;
      }

      if (this.fusedHero.getDurability() / 10 > 0) {
         this.messageBuffer.append("统帅+" + this.fusedHero.getDurability() / 10);
         ++statCount;
         appendedAny = true;
      }

      if (appendedAny && statCount % 2 == 0) {
         this.messageBuffer.append("\n");
         appendedAny = false;
      }

   }

   @Override
   public boolean onRelease(int touchX, int touchY) {
      boolean handled = false;
      // The drag start is cleared, but dragging stays set until the next press, so the release
      // that ends a drag is not taken as a tap.
      this.scrollStart = 0;
      this.dragStartY = 0;
      if (!this.dragging && this.listButton.isPressed()) {
         this.dragging = false;
         handled = this.handleListTouch(touchX, touchY);
      }

      return handled;
   }

   public void onEnter() {
   }

   @Override
   public boolean onDrag(int touchX, int touchY) {
      // Once movement passes 10 pixels dragging switches on, and later moves set pendingScroll to
      // the start offset plus the finger's travel: dragging down 20 pixels from offset -100 gives
      // -80. The event that crosses the threshold changes no offset, and the method always returns
      // false.
      if (this.dragging) {
         this.pendingScroll = this.scrollStart - this.dragStartY + touchY;
      } else if (Math.abs(touchY - this.dragStartY) > 10) {
         this.dragging = true;
      }

      return false;
   }

   public void releaseImages() {
      // Leaving the panel takes its buttons off the canvas
      this.canvas.removeTouchClips(new Button[]{this.listButton, this.closeButton, this.acceptButton, this.swallowButton, this.declineButton});
      ResourceCache.release("font/zi_94.png");
      ResourceCache.release("font/zi_95.png");
   }

   /**
    * List mode applies drag scrolling; the dialog modes refresh the hover hint instead.
    */
   public void update() {
      switch(this.viewState) {
      case 0:
         this.applyPendingScroll();
         break;
      case 1:
      case 2:
         this.updateDialogMode();
      }

   }

   /**
    * Takes the close button off the canvas and asks the city screen to switch to state 0.
    */
   public void closePanel() {
      this.canvas.removeTouchClip(this.closeButton);
      this.canvas.cityScreen.setPendingState((byte)0);
   }
}
