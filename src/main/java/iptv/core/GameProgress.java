/*
 * Keeps the whole game progress in static fields and moves it to and from one SharedPreferences
 * string. saveState builds a ';'-separated text with encodeState, which uses the join helpers for
 * arrays and Task and Hero serialize for missions and units, passes it through
 * GraphicsUtils.encodeText and commits it. loadSavedState reads that string back, and loadSave
 * decodes it and assigns each field by its position through the parse helpers. When no save is
 * stored or decoding fails, initGame seeds the first three units and the soldier levels and writes
 * a fresh save. Game code changes progress through the set, add and get methods, and
 * updateProgress opens stages after a battle.
 */
package iptv.core;

import android.content.SharedPreferences;

import app.battle2.MissionPanel;

import iptv.debug.DebugLog;

import iptv.graphics.GraphicsUtils;

import iptv.main.MainMIDlet;

import java.util.HashMap;
import java.util.Vector;

import mm.activation.AnalyticsHelper;

/**
 * Static store of the whole game progress. Most ints are kept with 5554 added: set* methods add
 * it, get* methods subtract it, and add* methods add a raw delta, which keeps the offset intact.
 * For example, setSoldierLevel(0, 3) stores 5557 and getSoldierLevel(0) returns 3.
 */
public class GameProgress {
  // Stored values carry an offset of 5554; getters subtract it again.
  private static int coins = 5554;
  private static int points = 5554;
  private static int towerLevel = 5554;
  private static int stageClear = 5554;
  private static int towerClear = 5554;

  private static int[] soldierLevels = { 5555, 5555, 5554, 5554, 5554 };

  private static int[] soldierExp = { 5554, 5554, 5554, 5554, 5554 };

  private static int[] itemCounts = { 5554, 5554, 5554, 5554, 5554, 5554 };

  private static int[] tutorialFlags = {
     5554, 5554, 5554, 5554, 5554, 5554, 5554, 5554
  };

  /**
   * Twelve rows of stage states, one for each build index 0 to 11 that updateProgress accepts, and
   * each row's length is the number of stages in that build. Only (0,0) starts at 1. A value of 0
   * means not opened: updateProgress sets a stage to 1 when it opens it and raises it further on
   * clears. A loaded save replaces the whole array, so the row lengths then come from the save.
   */
  private static int[][] stageStates = {
     { 5555 }, { 5554 }, { 5554 }, { 5554, 5554 },
     { 5554, 5554, 5554 }, { 5554, 5554 }, { 5554, 5554 }, { 5554, 5554 },
     { 5554, 5554, 5554 }, { 5554, 5554, 5554 }, { 5554 }, { 5554 }
  };

  /**
   * Must be non-null before encodeState runs, since joinMissions calls size() on it. ensureMissions
   * and parseMissions both set it.
   */
  public static Vector missions;

  /**
   * Thirty rows of seven values, all starting at 0.
   */
  private static int[][] treasureTable = {
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554, 5554, 5554, 5554 }
  };

  /**
   * Holds three values per stage, in rows shaped like the default stageStates, all starting at 0.
   */
  private static int[][][] stageStars = {
     { { 5554, 5554, 5554 } },
     { { 5554, 5554, 5554 } },
     { { 5554, 5554, 5554 } },
     { { 5554, 5554, 5554 }, { 5554, 5554, 5554 } },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     {
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 },
           { 5554, 5554, 5554 }
     },
     { { 5554, 5554, 5554 } },
     { { 5554, 5554, 5554 } }
  };

  /**
   * Holds up to 20 units. compactUnits keeps the non-null ones at the front, which countUnits
   * relies on.
   */
  public static Hero[] units = new Hero[20];
  private static int mainMissionStep = 5554;
  private static int[] tipFlags = {
     5554, 5554, 5554, 5554, 5554, 5554, 5554, 5554
  };

  private static int[][] formations = {
     { 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554 },
     { 5554, 5554, 5554, 5554 }
  };

  private static int[] relics = { 5554, 5554, 5554 };

  /**
   * Holds no offset. loadSavedState sets it to -1 and loadSave sets it to 0 once a save decodes.
   * Field 18 of that save then overwrites it, and encodeState always writes 1 there.
   */
  private static int saveVersion = 0;

  private static int bonus = 5554;

  /**
   * Serializes each Task with innerSeparator and joins the results with separator, with none after
   * the last. An empty vector yields an empty string. Every element must be a Task, or the cast
   * throws ClassCastException.
   */
  private static String joinMissions(Vector source, char separator, char innerSeparator) {
    Vector<String> parts = new Vector();
    for (int i = 0; i < source.size(); i++)
      parts.addElement(((Task)source.elementAt(i)).serialize(innerSeparator));
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < parts.size(); i++) {
      buffer.append(parts.elementAt(i));
      if (i != parts.size() - 1)
        buffer.append(separator);
    }
    return buffer.toString();
  }

  /**
   * Writes the stored values as they are, offset included. Example: {5555, 5554} with ',' gives
   * "5555,5554".
   */
  private static String joinInts(int[] values, char separator) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      buffer.append(values[i]);
      if (values.length - 1 != i)
        buffer.append(separator);
    }
    return buffer.toString();
  }

  /**
   * Skips null slots, so the text keeps only the units in order and not their slot indexes.
   */
  private static String joinUnits(Hero[] heroes, char separator, char innerSeparator) {
    Vector<String> parts = new Vector();
    for (int i = 0; i < heroes.length; i++)
      if (heroes[i] != null)
        parts.addElement(heroes[i].serialize(innerSeparator));
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < parts.size(); i++) {
      buffer.append(parts.elementAt(i));
      if (i != parts.size() - 1)
        buffer.append(separator);
    }
    return buffer.toString();
  }

  /**
   * Example: {{5555}, {5554, 5554}} with ',' and '#' gives "5555,5554#5554". parseInt2D with the
   * same pair rebuilds the jagged shape.
   */
  private static String joinInt2D(int[][] values, char rowSeparator, char itemSeparator) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      for (int j = 0; j < values[i].length; j++) {
        buffer.append(values[i][j]);
        if (values[i].length - 1 != j)
          buffer.append(itemSeparator);
      }
      if (values.length - 1 != i)
        buffer.append(rowSeparator);
    }
    return buffer.toString();
  }

  /**
   * Example: {{{1, 2}, {3}}} with ',', '#' and '!' gives "1!2#3". groupSeparator appears only
   * between groups, so a single group contains none.
   */
  private static String joinInt3D(int[][][] values, char groupSeparator, char rowSeparator, char itemSeparator) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      for (int j = 0; j < values[i].length; j++) {
        for (int k = 0; k < values[i][j].length; k++) {
          buffer.append(values[i][j][k]);
          if (values[i][j].length - 1 != k)
            buffer.append(itemSeparator);
        }
        if (values[i].length - 1 != j)
          buffer.append(rowSeparator);
      }
      if (values.length - 1 != i)
        buffer.append(groupSeparator);
    }
    return buffer.toString();
  }

  /**
   * Requires GameDataCache.roleList to hold at least three Hero entries after loadRoles. Those
   * fill slots 0 to 2 with star 0 and level 1, and slots 3 to 19 are cleared.
   */
  public static void initGame() {
    GameDataCache.loadRoles();
    
    Hero role = null;
    
    for (int i = 0; i < units.length; ++i) {
      if (i < 3) {
        role = (Hero) GameDataCache.roleList.elementAt(i);
        units[i] = role;
        units[i].setStar(0);
        units[i].setLevel(1);
      } else
        units[i] = null;
    }
    for (int i = 0; i < getSoldierTypeCount(); ++i) {
      // Soldiers 0 and 1 start at 1 and the others at 0. setSoldierLevel applies the offset.
      int count = (i < 2) ? 1 : 0;
      setSoldierLevel(i, count);
    }
    // ensureMissions must run before saveState, because encodeState calls missions.size().
    ensureMissions();
    saveState();
    GameDataCache.clearRoles();
  }

  // Experience needed for the next level; Integer.MAX_VALUE for an invalid index.
  public static int getSoldierExpNeeded(int index) {
    int result = Integer.MAX_VALUE;
    if (index >= 0 && index < 5) {
      // The exp needed for level L is 100*L*L + 100*L, so level 2 needs 600 and level 3 needs
      // 1200.
      result = getSoldierLevel(index) * getSoldierLevel(index) * 100 + getSoldierLevel(index) * 100;
    }
    return result;
  }

  /**
   * Counts units from slot 0 up to the first null. For [A, B, null, C] it returns 2, so callers
   * rely on compactUnits having run.
   */
  public static byte countUnits() {
    byte count = 0;
    for (int i = 0; i < units.length; i++) {
      if (units[i] == null)
        break;
      count = (byte)(count + 1);
    }
    return count;
  }

  /**
   * Saves only when params has a "save" value that parses to a non-zero int. A non-numeric value
   * throws NumberFormatException, and a null map or a missing key does nothing.
   */
  public static void saveIfRequested(HashMap params) {
    if (params != null) {
      String save = (String)params.get("save");
      if (save != null && Integer.parseInt(save) != 0)
        saveState();
    }
  }

  /**
   * A build above 11 counts as a tower floor. Builds 0 to 11 index rows of stageStates, and stage
   * indexes a column in that row. type decides how far the stage state rises and whether the next
   * stage opens.
   */
  public static void updateProgress(byte build, byte stage, byte type) {
    DebugLog.logMessage(new StringBuffer().append("build=").append(build).append(",stage=").append(stage).append(",type=").append(type).toString());
    // Raises the tower level by one per call and stops at 99.
    if (build > 11) {
      if (getTowerLevel() < 99)
        addTowerLevel(1);
    } else {
      if (build >= getStageStateRowCount() - 1)
        ;
      // Raises the state by one only when type is at least state - 1 and below 2. Example: state 1
      // with type 0 becomes 2, and state 2 with type 1 becomes 3. Type 2 never raises it.
      if (getStageState(build, stage) - 1 <= type) {
        if (type < 2)
          addStageState(build, stage, 1);
      }
      // With type 1 or more, the following stage opens: the first stage of build + 1 after the
      // last stage of a row, otherwise the next stage in the same row. A stage that is already
      // non-zero is left as is, and in the same-row case the message is logged.
      if (type >= 1)
        if (stage >= getStageStateRowLength(build) - 1) {
          // Build 11 has no following row, so clearing its last stage opens nothing.
          if (build < 11)
            if (getStageState(build + 1, 0) == 0)
              setStageState(build + 1, 0, 1);
        }
        else if (getStageState(build, stage + 1) == 0)
          setStageState(build, stage + 1, 1);
        else
          DebugLog.logMessage("下一大关已开放，不需重复");
    }
  }

  /**
   * Creates the mission list only when absent, but resets missions on every call.
   */
  public static void ensureMissions() {
    if (missions == null)
      missions = new Vector();

    MissionPanel.resetMissions();
    GameDataCache.clearMissions();
  }

  public static void addLevelProgress(byte soldierType, int exp) {
    // soldierType is 1-based: values 1 to 5 map to indexes 0 to 4, and any other value is ignored.
    if (soldierType >= 1 && soldierType <= 5) {
      addSoldierExp(soldierType - 1, exp);
      // Loops so that one large gain can raise several levels. Each level costs
      // getSoldierExpNeeded at the current level. Example: at level 1 with 250 exp, 200 is spent,
      // the level becomes 2, and 50 exp remains.
      while (getSoldierExp(soldierType - 1) >= getSoldierExpNeeded(soldierType - 1)) {
        addSoldierExp(soldierType - 1, -getSoldierExpNeeded(soldierType - 1));
        addSoldierLevel(soldierType - 1, 1);
      }
    }
  }

  public static void setSoldierLevel(int index, int value) {
    soldierLevels[index] = value + 5554;
  }

  public static void setStageState(int row, int column, int value) {
    stageStates[row][column] = (value + 5554);
  }

  /**
   * amount is a raw delta, so the offset stays intact. A negative amount is reported through
   * AnalyticsHelper.spendCoins with its magnitude, and zero or a positive amount through
   * spendCoinsOnce.
   */
  public static void addGold(int amount) {
    if (amount < 0)
      AnalyticsHelper.spendCoins(Math.abs(amount));
    else
      AnalyticsHelper.spendCoinsOnce(Math.abs(amount));
    coins += amount;
  }

  public static void setTutorialFlag(int index, int value) {
    tutorialFlags[index] = value + 5554;
  }

  /**
   * Takes fields by position after splitting on ';' and assigns the values as stored, offset
   * included. A save with fewer fields leaves the remaining statics at their current values.
   * Arrays read from the save replace the defaults with whatever lengths the save has.
   */
  private static void loadSave(String serializedData) {
    int currentIndex = 0;
    DebugLog.logMessage(new StringBuffer().append("读取")
          .append(serializedData)
          .toString());
    // null, an empty string and the "none" default from loadSavedState all count as no save.
    if (serializedData != null && !serializedData.equalsIgnoreCase("")
        && !serializedData.equalsIgnoreCase("none")) {
      String decodedData = GraphicsUtils.decodeText(serializedData);
      if (decodedData != null) {
        // Treats a decoded save as unversioned until field 18 says otherwise.
        saveVersion = 0;
        // These labels only feed the debug log, indexed by field position.
        String[] fieldLabels = new String[] { 
            "金币", "积分", "通天塔", "通关情况", "通天塔通关情况", "小兵等级", "小兵经验", "物品数量", "教学步骤", "关卡开启",
            "任务数据", "法宝数据", "过关评星", "武将营", "主线任务步骤", "被动技能数据", "激活码兑换状态", "新存档", "礼包等级", "无效数据" };

        String[] fields = decodedData.split(";");
        while (currentIndex < fields.length) {
            DebugLog.logMessage("第" + currentIndex + "条," + fieldLabels[currentIndex] + ": " + fields[currentIndex]);
            switch (currentIndex) {
                case 0: coins = Integer.parseInt(fields[currentIndex]); break;
                case 1: points = Integer.parseInt(fields[currentIndex]); break;
                case 2: towerLevel = Integer.parseInt(fields[currentIndex]); break;
                case 3: stageClear = Integer.parseInt(fields[currentIndex]); break;
                case 4: towerClear = Integer.parseInt(fields[currentIndex]); break;
                case 5: soldierLevels = parseInts(fields[currentIndex], ","); break;
                case 6: soldierExp = parseInts(fields[currentIndex], ","); break;
                case 7: itemCounts = parseInts(fields[currentIndex], ","); break;
                case 8: tutorialFlags = parseInts(fields[currentIndex], ","); break;
                case 9: stageStates = parseInt2D(fields[currentIndex], ",", "#"); break;
                case 10: parseMissions(fields[currentIndex], ",", "#"); break;
                case 11: treasureTable = parseInt2D(fields[currentIndex], ",", "#"); break;
                case 12: stageStars = parseInt3D(fields[currentIndex], ",", "#", "!"); break;
                case 13: units = parseUnits(fields[currentIndex], ",", "#"); break;
                case 14: mainMissionStep = Integer.parseInt(fields[currentIndex]); break;
                case 15: tipFlags = parseInts(fields[currentIndex], ","); break;
                case 16: formations = parseInt2D(fields[currentIndex], ",", "#"); break;
                case 17: relics = parseInts(fields[currentIndex], ","); break;
                case 18: saveVersion = Integer.parseInt(fields[currentIndex]); break;
                case 19: bonus = Integer.parseInt(fields[currentIndex]); break;
                default: break;
            }
            currentIndex++;
        }

        // A parsed save returns here without writing, unlike the two fallback paths.
        GameDataCache.clearRoles();
        GameDataCache.clearMissions();
        return;

      }
      // Reached when decodeText returns null, so progress is rebuilt and saved as for a new game.
      initGame();
      saveState();
    } else {
      DebugLog.logMessage("无存档");
      initGame();
      saveState();
    }
  }

  /**
   * Returns false when all 20 slots are filled. Otherwise the hero goes into the last slot, and
   * the second compactUnits moves it right after the existing units: with 3 units it ends up in
   * slot 3.
   */
  public static boolean addUnit(Hero hero) {
    compactUnits();
    boolean added = false;
    if (units[units.length - 1] == null) {
      units[units.length - 1] = hero;
      compactUnits();
      added = true;
    }
    return added;
  }

  public static void addSoldierLevel(int index, int delta) {
    soldierLevels[index] += delta;
  }

  public static void addStageState(int row, int column, int delta) {
    stageStates[row][column] += delta;
  }

  public static void addPoints(int amount) {
    points += amount;
  }

  /**
   * Moves the non-null units to the front in their existing order and nulls the rest, so [A, null,
   * B] becomes [A, B, null].
   */
  public static void compactUnits() {
    Vector<Hero> present = new Vector();
    for (int i = 0; i < units.length; i++)
      if (units[i] != null)
        present.addElement(units[i]);
    for (int i = 0; i < units.length; i++)
      if (i < present.size())
        units[i] = present.elementAt(i);
      else
        units[i] = null;
    present.removeAllElements();
  }

  public static void addSoldierExp(int index, int delta) {
    soldierExp[index] += delta;
  }

  public static void setTreasureValue(int row, int column, int value) {
    treasureTable[row][column] = (value + 5554);
  }

  /**
   * Splits the text into rows and each row into values. Every value must be a decimal integer, or
   * new Integer throws NumberFormatException. String.split takes a regex, but ',', '#' and '!'
   * have no special meaning in one.
   */
  private static int[][] parseInt2D(String text, String rowSeparator, String itemSeparator) {
    Vector<Vector<Integer>> rows = new Vector();
    String[] rowParts = text.split(rowSeparator);
    for (int i = 0; i < rowParts.length; i++) {
      Vector<Integer> row = new Vector();
      String[] itemParts = rowParts[i].split(itemSeparator);
      for (int j = 0; j < itemParts.length; j++)
        row.addElement(new Integer(itemParts[j]));
      rows.addElement(row);
    }
    int[][] result = new int[rows.size()][];
    for (int i = 0; i < rows.size(); i++) {
      result[i] = new int[((Vector)rows.elementAt(i)).size()];
      for (int j = 0; j < ((Vector)rows.elementAt(i)).size(); j++)
        result[i][j] = ((Integer)((Vector)rows.elementAt(i)).elementAt(j)).intValue();
    }
    rows.removeAllElements();
    return result;
  }

  /**
   * Each part must parse as an int, as in parseInt2D. The result's length comes from the text, not
   * from the array it replaces.
   */
  private static int[] parseInts(String text, String separator) {
    Vector<Integer> values = new Vector();
    String[] parts = text.split(separator);
    for (int i = 0; i < parts.length; i++)
      values.addElement(new Integer(parts[i]));
    int[] result = new int[parts.length];
    for (int i = 0; i < values.size(); i++)
      result[i] = values.elementAt(i).intValue();
    values.removeAllElements();
    return result;
  }

  /**
   * Sets saveVersion to -1 first, so when loadSave finds no save or cannot decode one, the value
   * stays -1 and the swap below is skipped.
   */
  public static void loadSavedState() {
    saveVersion = -1;
    
    // Reads from the same preferences file and key that saveState writes, and the "none" default
    // marks an absent save.
    SharedPreferences sharedPrefs = MainMIDlet.getInstance().getSharedPreferences("mjxyrms", 0);
    String savedStateStr = sharedPrefs.getString("mjxy", "none");

    loadSave(savedStateStr);

    // Saves without a version field have entries 1 and 2 in swapped order.
    if (saveVersion == 0) {
      int swapValue = soldierExp[1];
      soldierExp[1] = soldierExp[2];
      soldierExp[2] = swapValue;

      swapValue = soldierLevels[1];
      soldierLevels[1] = soldierLevels[2];
      soldierLevels[2] = swapValue;

      int[] formationSwap = formations[1];
      formations[1] = formations[2];
      formations[2] = formationSwap;
    }
  }

  /**
   * Always returns 20 slots. Parts fill the slots in order, parts beyond 20 are ignored, and a
   * part that Hero.parse rejects leaves its slot null.
   */
  private static Hero[] parseUnits(String text, String separator, String fieldSeparator) {
    Hero[] heroes = new Hero[20];
    String[] parts = text.split(separator);
    for (int j = 0; j < heroes.length; j++)
      if (j < parts.length) {
        heroes[j] = new Hero();
        if (!heroes[j].parse(parts[j], fieldSeparator))
          heroes[j] = null;

      } else
        heroes[j] = null;
    return heroes;
  }

  /**
   * Reverses joinInt3D when called with the same separators in group, row, item order. Every value
   * must parse as an int.
   */
  private static int[][][] parseInt3D(String text, String groupSeparator, String rowSeparator, String itemSeparator) {
    Vector<Vector<Vector<Integer>>> groups = new Vector();
    String[] groupParts = text.split(groupSeparator);
    for (int i = 0; i < groupParts.length; i++) {
      Vector<Vector<Integer>> rows = new Vector();
      String[] rowParts = groupParts[i].split(rowSeparator);
      for (int j = 0; j < rowParts.length; j++) {
        Vector<Integer> items = new Vector();
        String[] itemParts = rowParts[j].split(itemSeparator);
        for (int k = 0; k < itemParts.length; k++)
          items.addElement(new Integer(itemParts[k]));
        rows.addElement(items);
      }
      groups.addElement(rows);
    }
    int[][][] result = new int[groups.size()][][];
    for (int i = 0; i < groups.size(); i++) {
      result[i] = new int[((Vector)groups.elementAt(i)).size()][];
      for (int j = 0; j < ((Vector)groups.elementAt(i)).size(); j++) {
        result[i][j] = new int[((Vector)((Vector)groups.elementAt(i)).elementAt(j)).size()];
        for (int k = 0; k < ((Vector)((Vector)groups.elementAt(i)).elementAt(j)).size(); k++)
          result[i][j][k] = ((Integer)((Vector)((Vector)groups.elementAt(i)).elementAt(j)).elementAt(k)).intValue();
      }
    }
    groups.removeAllElements();
    return result;
  }

  public static void addTowerLevel(int amount) {
    towerLevel += amount;
  }

  public static void addItemCount(int index, int delta) {
    itemCounts[index] += delta;
  }

  public static void addTreasureValue(int row, int column, int delta) {
    treasureTable[row][column] += delta;
  }

  public static void setStageStar(int group, int row, int column, int value) {
    stageStars[group][row][column] = (value + 5554);
  }

  public static int getStageState(int row, int column) {
    return (stageStates[row][column] - 5554);
  }

  public static int getStageStar(int group, int row, int column) {
    return (stageStars[group][row][column] - 5554);
  }

  /**
   * Replaces missions outright. Parts that fail Task.parse are dropped silently.
   */
  private static void parseMissions(String text, String separator, String fieldSeparator)
  {
    String[] parts = text.split(separator);
    missions = new Vector();
    for (int i = 0; i < parts.length; i++) {
      Task task = new Task();
      if (task.parse(parts[i], fieldSeparator))
        missions.addElement(task);
    }
  }

  /**
   * Writes synchronously with Editor.commit, whose boolean result is not checked, and then calls
   * AnalyticsHelper.flush.
   */
  public static void saveState() {
    DebugLog.logMessage("保存");
    
    SharedPreferences sharedPrefs = MainMIDlet.getInstance().getSharedPreferences("mjxyrms", 0);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    
    String encoded = GraphicsUtils.encodeText(encodeState());
    editor.putString("mjxy", encoded);
    editor.commit();
    
    AnalyticsHelper.flush();
  }

  public static void addStageClear(int amount) {
    stageClear += amount;
  }

  /**
   * The field order matches the cases in loadSave, positions 0 to 19. Position 18 is always
   * written as 1, so a save made here reloads with saveVersion 1 and loadSavedState skips its
   * swap.
   */
  public static String encodeState() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(coins).append(';')
      .append(points).append(';')
      .append(towerLevel).append(';')
      .append(stageClear).append(';')
      .append(towerClear).append(';')
      .append(joinInts(soldierLevels, ',')).append(';')
      .append(joinInts(soldierExp, ',')).append(';')
      .append(joinInts(itemCounts, ',')).append(';')
      .append(joinInts(tutorialFlags, ',')).append(';')
      .append(joinInt2D(stageStates, ',', '#')).append(';')
      .append(joinMissions(missions, ',', '#')).append(';')
      .append(joinInt2D(treasureTable, ',', '#')).append(';')
      .append(joinInt3D(stageStars, ',', '#', '!')).append(';')
      .append(joinUnits(units, ',', '#')).append(';')
      .append(mainMissionStep).append(';')
      .append(joinInts(tipFlags, ',')).append(';')
      .append(joinInt2D(formations, ',', '#')).append(';')
      .append(joinInts(relics, ',')).append(';')
      .append("1").append(';')
      .append(bonus);
    return buffer.toString();
  }

  public static void addTowerClear(int amount) {
    towerClear += amount;
  }

  public static void setFormation(int row, int column, int value) {
    formations[row][column] = (value + 5554);
  }

  /**
   * Returns the unit level held in soldierLevels, which getSoldierExpNeeded also reads.
   */
  public static int getSoldierLevel(int index) {
    return (soldierLevels[index] - 5554);
  }

  public static int getTreasureValue(int row, int column) {
    return (treasureTable[row][column] - 5554);
  }

  public static int getCoins() {
    return (coins - 5554);
  }

  public static int getSoldierExp(int index) {
    return (soldierExp[index] - 5554);
  }

  /**
   * These length getters return raw array sizes, with no offset.
   */
  public static int getStageStarLength(int group, int row) {
    return stageStars[group][row].length;
  }

  public static int getPoints() {
    return (points - 5554);
  }

  public static int getItemCount(int index) {
    return (itemCounts[index] - 5554);
  }

  public static void setTipFlag(int index, int value) {
    tipFlags[index] = (value + 5554);
  }

  public static int getTowerLevel() {
    return (towerLevel - 5554);
  }

  public static int getTutorialFlag(int index) {
    return (tutorialFlags[index] - 5554);
  }

  public static int getFormation(int row, int column) {
    return (formations[row][column] - 5554);
  }

  public static int getStageClear() {
    return (stageClear - 5554);
  }

  public static int getStageStateRowLength(int row) {
    return stageStates[row].length;
  }

  public static void setRelic(int index, int value) {
    relics[index] = (value + 5554);
  }

  public static int getTowerClear() {
    return (towerClear - 5554);
  }

  public static int getTreasureRowLength(int row) {
    return treasureTable[row].length;
  }

  /**
   * Comes from the length of soldierLevels, which a loaded save can change, and initGame loops
   * over it.
   */
  public static int getSoldierTypeCount() {
    return soldierLevels.length;
  }

  public static int getStageStarRowLength(int group) {
    return stageStars[group].length;
  }

  /**
   * updateProgress treats builds 0 to 11 as rows here, and the default array has 12.
   */
  public static int getStageStateRowCount() {
    return stageStates.length;
  }

  public static void addMainMissionStep(int amount) {
    mainMissionStep += amount;
  }

  public static int getTreasureCount() {
    return treasureTable.length;
  }

  public static void addBonus(int amount) {
    bonus += amount;
  }

  public static int getStageStarCount() {
    return stageStars.length;
  }

  public static int getTipFlag(int index) {
    return (tipFlags[index] - 5554);
  }

  public static int getMainMissionStep() {
    return (mainMissionStep - 5554);
  }

  public static int getFormationLength(int row) {
    return formations[row].length;
  }

  public static int getBonus() {
    return (bonus - 5554);
  }

  public static int getRelic(int index) {
    return (relics[index] - 5554);
  }

  /**
   * The default is five rows of four, and a loaded save sets the actual count.
   */
  public static int getFormationCount() {
    return formations.length;
  }
}
