/*
 * Runs a lane battle between a hero's side and a boss's side: five lanes of units per side, bullet
 * lists, clone lists, a hero, and a boss that waits parked far to the right until spawnBoss. The
 * constructor calls reset, which builds the lists and timers, sets speeds, creates hero and boss,
 * loads the spawn layout, sizes the energy pool and places the opening columns. Each update first
 * rebuilds cached unit lists in refreshLists, then runs the lane, bullet, hero and boss logic,
 * checks for the end of the battle, and spawns more units as the player side advances; render
 * draws everything by depth. Units target each other by serial: every frame a unit strikes the
 * target it stored on the previous frame, then stores this frame's pick. Energy and max energy are
 * kept with a fixed offset and read only through their getters.
 */
package game.enemy;

import app.battle.BattleStage;
import game.skill.SkillEffect;
import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.core.StageInfo;
import iptv.core.XmlTableLoader;
import iptv.geom.DamageNumbers;
import iptv.geom.Hit;
import iptv.geom.SpeechBubble;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;
import app.draw.Graphics;

import java.util.Vector;

public class Battle {
  /**
   * Cooldown lengths for the technique timers, indexed by techIndex, which spawnUnit passes as
   * technique minus 1, so techniques 1 to 5 map to 30, 35, 40, 40 and 60. Its length also sets the
   * size of cooldownTimers in reset.
   */
  public static final int[] COOLDOWN_TABLE = { 30, 35, 40, 40, 60 };
  /**
   * One timer per technique. reset creates them, startCooldowns starts them all, and setCooldown
   * restarts them one at a time.
   */
  private CountdownTimer[] cooldownTimers;
  /**
   * Shared gate over all techniques. startCooldowns and resetCooldowns start it with 22, and
   * isReady also requires it to be finished, so every spawn briefly blocks every technique, not
   * just its own.
   */
  private CountdownTimer energyTimer;
  /**
   * Next spawnLayout column to place. spawnWaves raises it to 6 at the start, then spawnNextWave
   * adds one column at a time. Once it reaches maxRowLength, the boss step of spawnNextWave takes
   * over.
   */
  private byte spawnIndex;
  /**
   * Indexed [lane][column]. A cell of 0 is empty. Any other value is a soldier type, used 1-based
   * as type minus 1 into GameDataCache.soldierList.
   */
  private byte[][] spawnLayout;
  /**
   * X at which the next column, team or boss appears. spawnWaves starts it at
   * GameConfig.screenWidth + 720, and each later placement moves it 88 further right.
   */
  private int spawnX;
  /**
   * reset sets this before initPlayers reads it for the boss's constructor.
   */
  private float bossSpeed;
  /**
   * Holds 1 when hero's side is favoured, -1 when boss's side is, and 0 for neither. The strike
   * helpers add a 20% damage bonus for the favoured side.
   */
  private byte typeAdvantage;
  private boolean bossSpawned;
  /**
   * Energy stored with an offset of 5554. getEnergy, setEnergy and addEnergy are the methods that
   * read and write it.
   */
  private int energyRaw;
  /**
   * Frames since the last mana tick. tickEnergy wraps it at 40.
   */
  private byte energyTicks;
  /**
   * Frames since the boss last tried its skill. It counts only after spawnBoss.
   */
  private int bossChargeTicks;
  /**
   * Timers that the skills restart. retreat restarts spawnTimerA, which initPlayers starts with
   * 80. useSkillB restarts spawnTimerB and surrender restarts spawnTimerC, which reset starts with
   * 100.
   */
  public CountdownTimer spawnTimerA;
  public CountdownTimer spawnTimerB;
  public CountdownTimer spawnTimerC;
  /**
   * Five lanes of Enemy objects added by spawnUnit. Lane j sits at y = (j + 1) * 88 + 160.
   */
  public Vector[] playerLanes;
  /**
   * Five lanes of EnemyUnit objects added by spawnWaves, spawnNextWave and spawnTeam, using the
   * same y per lane as playerLanes. Within a lane, earlier elements were spawned at a smaller or
   * equal spawnX.
   */
  public Vector[] enemyLanes;
  /**
   * BulletSprite objects from enqueuePlayerShot and enqueueEnemyShot. updatePlayerShots tests
   * player shots against aliveEnemyList, and updateEnemyShots tests enemy shots against
   * alivePlayerList.
   */
  public Vector playerShots;
  public Vector enemyShots;
  /**
   * PlayerSprite objects. addAttacker appends to playerClones.
   */
  public Vector playerClones;
  public Vector enemyClones;
  /**
   * Per-frame caches that refreshLists rebuilds at the start of update. A unit that dies or
   * finishes during a frame stays in them until the next refresh. Code called outside update, such
   * as useSkillB, reads whatever the last refresh left.
   */
  Vector alivePlayerList;
  Vector aliveEnemyList;
  Vector onScreenEnemyList;
  Vector collectedTargets;
  /**
   * Bubble whose target selectTarget picks at random.
   */
  public SpeechBubble bubble;
  /**
   * Gets a miss marker (spawn with false) whenever a strike is dodged.
   */
  protected DamageNumbers damageNumbers;
  /**
   * Movement speed passed to every EnemyUnit. reset derives it from stage, role and boss pattern.
   */
  public float speedFactor;
  public int maxEnergyRaw;
  public EnemySprite hero;
  public EnemySprite boss;
  /**
   * initGrid counts the positive spawnLayout cells into both fields. unitCountTotal then drops by
   * one for each enemy lane unit removed in updateEnemyLanes, and never goes below 0.
   */
  public int unitCount;
  public int unitCountTotal;
  /**
   * Largest x that any cached alive player unit has reached. spawnNextWave raises it and uses it
   * to decide when the next column appears.
   */
  public int maxPosition = 0;
  /**
   * Length of the longest spawnLayout row. This is the number of columns spawnNextWave walks
   * before the boss step.
   */
  public int maxRowLength = 0;
  int columnWidth = 520;
  int bossX = 610;
  int screenRight = 720;
  int columnGap = 100;
  int levelSpeed = GameConfig.screenHeight;
  int rowGap = 4;
  public MainCanvas canvas;
  /**
   * roleIndex is 1-based into the role list. bossPattern picks the ending: 0 means no boss, 1 the
   * boss alone, 2 a team and then the boss.
   */
  private byte roleIndex;
  private byte heroIndex;
  private byte stageNumber;
  private byte layoutVariant;
  private byte bossPattern;

  /**
   * Stores the selection before calling reset, because reset and its init helpers read
   * stageNumber, roleIndex, bossPattern, layoutVariant and heroIndex.
   */
  public Battle(MainCanvas canvas, byte heroIndex, byte roleIndex, byte stageNumber, byte layoutVariant, byte bossPattern) {
    this.canvas = canvas;
    this.roleIndex = roleIndex;
    this.heroIndex = heroIndex;
    this.stageNumber = stageNumber;
    this.layoutVariant = layoutVariant;
    this.bossPattern = bossPattern;
    reset();
  }

  /**
   * Builds hero and boss from the role data, then sets typeAdvantage from their races. It must run
   * after reset sets bossSpeed. The race checks read the profiles already held by hero and boss,
   * so they still work after the role list is cleared.
   */
  private void initPlayers() {
    GameDataCache.loadRoles();
    // hero starts at x 0, y 424, the same y that spawnBoss later gives the boss.
    hero = new EnemySprite(0, 424, GameProgress.units[heroIndex], (byte) 10, true, 1.0F);
    // This timer is started here rather than in reset. retreat restarts it after each use.
    spawnTimerA = TimerPool.create();
    spawnTimerA.start(80);
    // boss is parked at Integer.MAX_VALUE until spawnBoss moves it to spawnX.
    boss = new EnemySprite(Integer.MAX_VALUE, 9999, (Hero) GameDataCache.roleList.elementAt(roleIndex - 1), (byte) 9, false, bossSpeed);
    // roleIndex is 1-based. The role list is released right after boss is built from it.
    GameDataCache.clearRoles();
    // Races 1, 2 and 3 form a cycle: 1 beats 2, 2 beats 3 and 3 beats 1. A value of 1 favours
    // hero and -1 favours boss. Any other race pair leaves typeAdvantage unchanged.
    if (hero.profile.getRace() == boss.profile.getRace()) {
      typeAdvantage = 0;
    } else
      switch (hero.profile.getRace()) {
        case 1:
          switch (boss.profile.getRace()) {
            case 2:
              typeAdvantage = 1;
              break;
            case 3:
              typeAdvantage = -1;
          }
          break;
        case 2:
          switch (boss.profile.getRace()) {
            case 1:
              typeAdvantage = -1;
              break;
            case 3:
              typeAdvantage = 1;
          }
          break;
        case 3:
          switch (boss.profile.getRace()) {
            case 1:
              typeAdvantage = 1;
              break;
            case 2:
              typeAdvantage = -1;
          }
          break;
      }
  }

  /**
   * Sizes the energy pool from the hero's armor plus the spawn cells. Unlike initGrid, this count
   * includes negative cells because it tests != 0. For example, armor 18 with 5 filled cells gives
   * 23, which the step below rounds to 20.
   */
  private void initHud() {
    int count = 0;
    for (int row = 0; row < spawnLayout.length; row++)
      for (int col = 0; col < spawnLayout[row].length; col++)
        count = spawnLayout[row][col] != 0 ? count + 1 : count;
    setMaxEnergy(hero.profile.getArmor() + count);
    // Rounds the max energy down to a multiple of 5 when it is not negative. For example, 23
    // becomes 23 + (-23 % 5) = 20. Java's % keeps the sign of the left operand, so a negative
    // value moves toward zero instead.
    shiftMaxEnergy(-getMaxEnergy() % 5);
    // Fills the energy to the rounded max. This must run after the shift above, or the two
    // values would differ by up to 4.
    setEnergy(getMaxEnergy());
  }

  /**
   * Loads the layout and finds the longest row and the number of positive cells. reset calls it
   * after initPlayers and before initHud and spawnWaves, which both read spawnLayout.
   */
  private void initGrid() {
    spawnLayout = loadSpawnLayout();
    for (int row = 0; row < spawnLayout.length; row++)
      if (spawnLayout[row].length > maxRowLength)
        maxRowLength = spawnLayout[row].length;

    for (int row = 0; row < spawnLayout.length; row++)
      for (int col = 0; col < spawnLayout[row].length; col++)
        if (spawnLayout[row][col] > 0)
          unitCount++;

    unitCountTotal = unitCount;
  }

  /**
   * Requests a skill tip on a plain stage (bossPattern 0) with tutorial flag 0, after every column
   * has spawned. After the request, introDelay is set to Integer.MIN_VALUE, which makes the first
   * condition false from then on, so the tip is requested only once.
   */
  private void checkSkip() {
    if (GameProgress.getTutorialFlag(0) == 0 && bossPattern == 0 && spawnIndex >= maxRowLength && canvas.battleStage.introDelay != Integer.MIN_VALUE) {
      BattleUnit front = frontEnemy();
      // frontEnemy returns the enemy with the largest x. So this fires when even the rearmost
      // enemy has come within 88 pixels of cameraPos + screenWidth.
      if (front != null && front.getPosX() < BattleStage.cameraPos + GameConfig.screenWidth - 88) {
        canvas.battleStage.requestSkillTip();
        canvas.battleStage.introDelay = Integer.MIN_VALUE;
      }
    }
  }

  /**
   * Every 40 calls, hero and boss each regain 1 mana if not dead. boss is tested only for dead, so
   * it can gain mana while still parked before spawnBoss.
   */
  private void tickEnergy() {
    energyTicks++;
    if (energyTicks >= 40) {
      energyTicks = 0;
      if (!hero.dead) {
        hero.restoreMp(1);
      }
      if (!boss.dead) {
        boss.restoreMp(1);
      }
    }
  }

  /**
   * Every 160 frames after the boss spawns, casts the boss skill if the boss is alive, has at
   * least 50 mana and boss.isInRange holds. The counter resets whether or not the cast happens, so
   * a missed chance waits another 160 frames.
   */
  private void tickBossCharge() {
    if (bossSpawned) {
      bossChargeTicks++;
      if (bossChargeTicks >= 160) {
        bossChargeTicks = 0;
        if (boss != null && !boss.isDead() && boss.getMp() >= 50) {
          // rearEnemy falls back to hero, so the range test is what decides here.
          if (rearEnemy() != null && boss.isInRange()) {
            boss.changeMp(-50);
            canvas.battleStage.bossSkill = new SkillEffect(boss, (byte) 0);
          }
        }
      }
    }
  }

  /**
   * Runs the clone logic. Finished clones are removed, recovering ones only animate, and the rest
   * pick the nearest target in range, strike last frame's target, then walk or attack. Player
   * clones search aliveEnemyList. Enemy clones search playerLanes only, so hero and player clones
   * are not candidates for them.
   */
  private void updateUnits() {
    int idx;
    PlayerSprite unit;
    BattleUnit other;
    for (idx = 0; idx < playerClones.size(); idx++) {
      unit = (PlayerSprite) playerClones.elementAt(idx);
      if (unit.isFinished()) {
        canvas.battleStage.effectLayer.add(unit.getPosX(), unit.getPosY(), (byte) 4, "skill/j1_2.role");
        unit.release();
        // idx-- cancels the loop's increment, so the element that slides into idx after removal is
        // not skipped.
        playerClones.removeElementAt(idx--);
      } else if (unit.isRecovering()) {
        unit.animateJump();
        unit.update();
      } else {
        if (!unit.isDead()) {
          int bestDist = Integer.MAX_VALUE;
          int bestTarget = -1;
          // Keeps the closest unit within attack range. With in-range distances 120 and 80, the
          // one at 80 wins. bestTarget stays -1 when nothing is in range.
          for (byte k = 0; k < aliveEnemyList.size(); k++) {
            other = (BattleUnit) aliveEnemyList.elementAt(k);
            int dist = unit.distanceTo(other);
            if (unit.withinAttackRange(dist) && dist < bestDist) {
              bestTarget = other.serial;
              bestDist = dist;
            }
          }

          byte k;
          // unit.targetSerial still holds the serial chosen last frame, because it is overwritten
          // only after this loop. The strike therefore resolves against the previous target.
          strikeLastTarget: for (k = 0; k < aliveEnemyList.size(); k++) {
            other = (BattleUnit) aliveEnemyList.elementAt(k);
            if (unit.targetSerial == other.serial && !other.isDead()) {
              // Types 1, 2 and 14 strike directly while the sprite is at group 2 and layer 3.
              // Types 3, 4, 5 and 7 instead launch a bullet at that point and stop scanning, so at
              // most one bullet leaves per frame. Other types do nothing here.
              switch (unit.type) {
                case 1:
                case 2:
                case 14:
                  if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                    strikeFrontBonus(other, unit);
                  }
                  break;
                case 3:
                  if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                    enqueuePlayerShot(unit, other);
                    break strikeLastTarget;
                  }
                  break;
                case 4:
                case 7:
                  if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                    enqueuePlayerShot(unit, other);
                    break strikeLastTarget;
                  }
                  break;
                case 5:
                  if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                    enqueuePlayerShot(unit, other);
                    break strikeLastTarget;
                  }
                  break;
              }
            }
          }

          // A targetSerial of -1 means no target.
          unit.targetSerial = bestTarget;
          // With no target the clone walks right, toward the enemy side. Otherwise it enters its
          // attack state.
          if (bestTarget == -1) {
            unit.moveRight();
            unit.setAction((byte) 1);
          } else {
            unit.startAttack();
          }
        }

        // update runs for dead clones too. They leave the list only once isFinished is true.
        unit.update();
      }
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      unit = (PlayerSprite) enemyClones.elementAt(idx);
      if (unit.isFinished()) {
        unit.release();
        enemyClones.removeElementAt(idx--);
      } else if (unit.isRecovering()) {
        unit.animateJump();
        unit.update();
      } else {
        int bestDist = Integer.MAX_VALUE;
        int bestTarget;
        if (!unit.isDead()) {
          bestTarget = -1;

          // Scans every player lane. A unit is kept only if it is within attack range and closer
          // than the best so far.
          for (byte k = 0; k < playerLanes.length; k++) {
            for (int k1 = 0; k1 < playerLanes[k].size(); k1++) {
              other = (BattleUnit) playerLanes[k].elementAt(k1);
              int dist = unit.distanceTo(other);
              if (unit.withinAttackRange(dist) && dist < bestDist) {
                bestTarget = other.serial;
                bestDist = dist;
              }
            }
          }

          byte k = 0;

          strikeLastTarget: for (; k < playerLanes.length; k++) {
            for (int k1 = 0; k1 < playerLanes[k].size(); k1++) {
              other = (BattleUnit) playerLanes[k].elementAt(k1);
              if (unit.targetSerial == other.serial && !other.isDead()) {
                switch (unit.type) {
                  case 1:
                  case 2:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      strikeEnemy(other, unit);
                    }
                    break;
                  case 3:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueueEnemyShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                  case 4:
                  case 7:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueueEnemyShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                  case 5:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueueEnemyShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                }
              }
            }
          }

          unit.targetSerial = bestTarget;
          if (bestTarget == -1) {
            // Enemy clones walk left when they have no target.
            unit.moveLeft();
            unit.setAction((byte) 1);
          } else {
            unit.startAttack();
          }
        }

        unit.update();
      }
    }

  }

  /**
   * Picks the battle outcome state, and only the first matching case applies per frame. A finished
   * hero takes precedence and sets state 7. A cleared wave clears bullets and attack marks and
   * sets 6. An empty field (no energy, hero dead, no player lane units) also sets 7.
   */
  private void updateTurnState() {
    if (hero.isFinished()) {
      canvas.battleStage.setPendingState((byte) 7);
    } else if (isWaveCleared()) {
      clearQueues();
      clearMarks();
      canvas.battleStage.setPendingState((byte) 6);
    } else if (isFieldEmpty()) {
      clearMarks();
      canvas.battleStage.setPendingState((byte) 7);
      clearQueues();
    }

  }

  private void updateCamera() {
    // The camera aims to keep the hero 320 pixels from the view's left edge.
    BattleStage.cameraTarget = hero.getPosX() - 320;
  }

  /**
   * Hero logic. The hero's nearest target uses a signed distance, target x minus hero x, among
   * on-screen enemies that are inAttackRangeOf the hero. A strike lands only when this frame's
   * pick equals last frame's targetSerial and the sprite is at group 2, layer 3, so the hero must
   * keep the same target across frames.
   */
  private void updatePlayerAttack() {
    if (!hero.isFinished()) {
      int bestDist;
      if (!hero.isDead()) {
        bestDist = Integer.MAX_VALUE;
        BattleUnit other = null;
        int sighted = 0;
        int targetId = -1;

        int dist;
        for (int k = 0; k < onScreenEnemyList.size(); k++) {
          BattleUnit target = (BattleUnit) onScreenEnemyList.elementAt(k);
          dist = target.getPosX() - hero.getPosX();
          if (hero.inAttackRangeOf(target) && dist < bestDist) {
            targetId = target.serial;
            bestDist = dist;
            other = target;
          } else if (hero.withinSightOf(target)) {
            sighted = 1;
          }
        }

        if (other != null && hero.targetSerial == other.serial && !other.isDead() && hero.sprite.group == 2 && hero.getSpriteLayer() == 3) {
          heroStrike(other);
          // Treasures 0 and 12 each roll on their own at 10%, so owning both gives two chances per
          // hit.
          if (hero.profile.hasTreasure(0) && GraphicsUtils.randomPercent() < 10) {
            applyBuffToRear(other, 20);
          }

          if (hero.profile.hasTreasure(12) && GraphicsUtils.randomPercent() < 10) {
            applyBuffToRear(other, 20);
          }

          if (hero.profile.hasTreasure(23) && GraphicsUtils.randomPercent() < 5)
            applyHitToRear(other, 3, 10);
        }

        hero.targetSerial = targetId;
        if (targetId == -1) {
          if (sighted != 0) {
            hero.setAction((byte) 1);
            hero.walkBackward();
          } else {
            hero.walkBackward();
            hero.setAction((byte) 1);
          }
        } else {
          hero.startAttackMode();
        }
      }

      // hero.update runs whenever the hero isn't finished, whether dead or not.
      hero.update();
    }

  }

  /**
   * Boss logic, in three cases. Before spawning it only updates in its parked place. Once finished
   * it requests state 16. Otherwise it targets, strikes and moves, which all require canAct.
   */
  private void updateBossAi() {
    byte k;
    BattleUnit target;
    BattleUnit unit;
    if (!bossSpawned) {
      boss.update();
    } else if (boss.isFinished()) {
      canvas.battleStage.setPendingState((byte) 16);
    } else {
      if (boss.canAct()) {
        int bestDist = Integer.MAX_VALUE;
        boolean foundTarget = false;
        int targetId = -1;

        // once a unit is in sight, the search ends at the next target in range
        for (k = 0; k < alivePlayerList.size(); k++) {
          target = (BattleUnit) alivePlayerList.elementAt(k);
          int dist = boss.distanceTo(target);
          if (boss.withinAttackRange(dist) && dist < bestDist) {
            targetId = target.serial;
            if (foundTarget) {
              break;
            }
            bestDist = dist;
          }

          if (!foundTarget && !target.isDead() && boss.withinSightOf(target) && boss.getPosX() > target.getPosX() && target.getPosX() < boss.getPosX()) {
            foundTarget = true;
            if (targetId != -1) {
              break;
            }
          }
        }

        // With no unit in sight, the boss still counts as having somewhere to go while it is right
        // of the hero.
        if (!foundTarget) {
          foundTarget = boss.getPosX() > hero.getPosX();
        }

        // Unlike the other units, the boss tests group modulo 5, so groups 2, 7, 12 and so on all
        // trigger its strike.
        if (boss.sprite.group % 5 == 2 && boss.getSpriteLayer() == 3)
          for (k = 0; k < alivePlayerList.size(); k++) {
            target = (BattleUnit) alivePlayerList.elementAt(k);
            if (boss.targetSerial == target.serial && !target.isDead()) {
              bossStrike(target);
              break;
            }
          }

        boss.targetSerial = targetId;
        unit = frontEnemy();
        if (targetId == -1) {
          // The boss advances only while right of x 320. If the unit that frontEnemy returns
          // overlaps it in x, the boss steps back and idles with action 0, which keeps it from
          // walking through that unit.
          if (boss.getPosX() > 320 && foundTarget) {
            boss.walkForward();
            if (unit != null) {
              if (!unit.isFinished() && Hit.overlapsX(boss, unit)) {
                boss.walkBackward();
                boss.setAction((byte) 0);
              } else {
                boss.setAction((byte) 1);
              }
            } else {
              boss.setAction((byte) 1);
            }
          }
        } else {
          boss.startAttackMode();
        }
      }

      boss.update();
    }

  }

  /**
   * Enemy lane logic. Finished units are removed and counted off unitCountTotal. Types 1 to 5 and
   * 7 run targeting, strikes and spacing when canAct holds. Any other type only updates.
   */
  private void updateEnemyLanes() {
    for (int lane = 0; lane < enemyLanes.length; lane++) {
      int idx;
      EnemyUnit unit;
      for (idx = 0; idx < enemyLanes[lane].size(); idx++) {
        unit = (EnemyUnit) enemyLanes[lane].elementAt(idx);
        if (unit.isFinished()) {
          unit.release();
          enemyLanes[lane].removeElementAt(idx--);
          if (unitCountTotal > 0) {
            unitCountTotal -= 1;
          }
        } else {
          byte k;
          BattleUnit target;
          switch (unit.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
              if (unit.canAct()) {
                int bestDist = Integer.MAX_VALUE;
                boolean foundTarget = false;
                int targetId = -1;

                // once a unit is in sight, the search ends at the next target in range
                for (k = 0; k < alivePlayerList.size(); k++) {
                  target = (BattleUnit) alivePlayerList.elementAt(k);
                  int dist = unit.distanceTo(target);
                  if (unit.withinAttackRange(dist) && dist < bestDist) {
                    targetId = target.serial;
                    if (foundTarget) {
                      break;
                    }
                    bestDist = dist;
                  }

                  // Sight counts only for units left of this one, and only while this one is more
                  // than 88 right of hero.
                  if (!foundTarget && !target.isDead() && unit.withinSightOf(target)) {
                    if (unit.getPosX() > target.getPosX() && target.getPosX() < unit.getPosX() && unit.getPosX() > hero.getPosX() + 88) {
                      foundTarget = true;
                      if (targetId != -1) {
                        break;
                      }
                    }
                  }
                }

                if (!foundTarget) {
                  foundTarget = unit.getPosX() > hero.getPosX();
                }

                // Falls back to hero when nothing is in range but hero is within 88 horizontally.
                // For nonnegative x this is the plain gap: a unit at 500 and hero at 430 give 70,
                // so hero becomes the target.
                if (targetId == -1 && hero != null && !hero.dead && Math.abs(Math.abs(unit.getPosX()) - Math.abs(hero.getPosX())) <= 88) {
                  targetId = hero.serial;
                }

                // targetSerial holds last frame's target serial. It is compared here before it is
                // replaced below with this frame's choice.
                if (unit.targetSerial == hero.serial) {
                  tryStrike(hero, unit);
                } else {
                  // tryStrike returns true only after a bullet is launched, so the scan stops at
                  // the first bullet. A melee strike returns false, so the scan goes on.
                  for (byte k2 = 0; k2 < alivePlayerList.size() && !tryStrike((BattleUnit) alivePlayerList.elementAt(k2), unit); k2++) {
                  }
                }

                unit.targetSerial = targetId;
                if (targetId == -1) {
                  // Movement happens only right of x 320. Spacing checks the previous element of
                  // the lane, which is ahead on the left. With that unit at 600 and this one at
                  // 650, the gap is 50, under 88, so this unit backs off.
                  if (unit.getPosX() > 320) {
                    if (foundTarget) {
                      unit.think();
                      if (idx > 0) {
                        EnemyUnit front = (EnemyUnit) enemyLanes[lane].elementAt(idx - 1);
                        if (!front.isFinished() && unit.getPosX() - front.getPosX() < 88) {
                          unit.moveBack();
                        } else {
                          unit.setAction((byte) 1);
                        }
                      } else {
                        unit.setAction((byte) 1);
                      }
                    } else if (unit.getPosX() < hero.getPosX()) {
                      unit.retreat();
                      if (idx > 0) {
                        EnemyUnit front = (EnemyUnit) enemyLanes[lane].elementAt(idx - 1);
                        if (!front.isFinished() && unit.getPosX() - front.getPosX() < 88) {
                          unit.moveForward();
                        } else {
                          unit.setAction((byte) 1);
                        }
                      } else {
                        unit.setAction((byte) 1);
                      }
                    }
                  }
                } else {
                  unit.markAttack();
                }
              }

              unit.update();
              break;
            default:
              unit.update();
          }
        }
      }
    }

  }

  /**
   * Player lane logic, mirroring updateEnemyLanes for the Enemy objects that spawnUnit adds.
   * Targets come from aliveEnemyList and strikes use the hero-side helpers. Spacing checks the
   * previous element of the lane, which is ahead at a larger x.
   */
  private void updatePlayerLanes() {
    int idx;
    for (int lane = 0; lane < playerLanes.length; lane++)
      for (idx = 0; idx < playerLanes[lane].size(); idx++) {
        Enemy unit = (Enemy) playerLanes[lane].elementAt(idx);
        if (unit.isFinished()) {
          unit.release();
          playerLanes[lane].removeElementAt(idx--);
        } else {
          int k;
          BattleUnit other;
          if (unit.canAct()) {
            int bestDist = Integer.MAX_VALUE;
            int targetId = -1;

            for (k = 0; k < aliveEnemyList.size(); k++) {
              other = (BattleUnit) aliveEnemyList.elementAt(k);
              // A type 9 unit is taken whenever it is within 88 horizontally, even if farther than
              // the current best, and it sets bestDist to that gap. So a type 9 at gap 70 replaces
              // a unit at distance 40, and later units must then beat 70.
              switch (other.type) {
                case 9:
                  if (Math.abs(Math.abs(other.getPosX()) - Math.abs(unit.getPosX())) <= 88) {
                    targetId = other.serial;
                    bestDist = Math.abs(Math.abs(other.getPosX()) - Math.abs(unit.getPosX()));
                  }
                  break;
                default:
                  int dist = unit.distanceTo(other);
                  if (unit.withinAttackRange(dist) && dist < bestDist) {
                    targetId = other.serial;
                    bestDist = dist;
                  }
              }
            }

            strikeLastTarget: for (k = 0; k < aliveEnemyList.size(); k++) {
              other = (BattleUnit) aliveEnemyList.elementAt(k);
              if (unit.targetSerial == other.serial && !other.isDead()) {
                switch (unit.type) {
                  case 1:
                  case 2:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      strikeFrontBonus(other, unit);
                    }
                    break;
                  case 3:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueuePlayerShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                  case 4:
                  case 7:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueuePlayerShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                  case 5:
                    if (unit.sprite.group == 2 && unit.getSpriteLayer() == 3) {
                      enqueuePlayerShot(unit, other);
                      break strikeLastTarget;
                    }
                    break;
                }
              }
            }

            unit.targetSerial = targetId;
            if (targetId == -1) {
              unit.decideAction();
              if (idx > 0) {
                Enemy front = (Enemy) playerLanes[lane].elementAt(idx - 1);
                // Here the gap is front x minus unit x, because these units walk right. With front
                // at 400 and this unit at 350, the gap is 50 and the unit retreats.
                if (!front.isFinished() && front.getPosX() - unit.getPosX() < 88) {
                  unit.retreat();
                } else {
                  unit.setAction((byte) 1);
                }
              } else {
                unit.setAction((byte) 1);
              }
            } else {
              unit.activate();
            }
          }

          unit.update();
        }
      }

  }

  /**
   * Moves the parked boss to spawnX at y 424 and sets bossSpawned. That flag turns on boss logic,
   * boss drawing, the boss entries in the enemy lists and tickBossCharge. spawnX then moves on by
   * 88.
   */
  private void spawnBoss() {
    bossSpawned = true;
    boss.setPosX(spawnX);
    boss.setPosY(424);
    spawnX += 88;
    ToastHelper.showToast("BOSS [" + boss.profile.getName() + "]出现");
    canvas.battleStage.setPendingState((byte) 13);
  }

  /**
   * Places one unit per lane, all at the same spawnX, using the fixed types below. teamTypes must
   * have at least enemyLanes.length entries. Lane y runs from 248 in lane 0 to 600 in lane 4.
   */
  private void spawnTeam() {
    byte[] teamTypes = { 7, 6, 8, 6, 7 };

    for (int lane = 0; lane < enemyLanes.length; lane++) {
      StageInfo stageInfo = (StageInfo) GameDataCache.soldierList.elementAt(teamTypes[lane] - 1);
      enemyLanes[lane].addElement(new EnemyUnit(spawnX, (lane + 1) * 88 + 160, teamTypes[lane], stageInfo, boss.profile.getCommandTotal(), false, attackerRace(), speedFactor));
    }

    spawnX += 88;
  }

  /**
   * Moves player bullets. An expired bullet is marked finished and removed in the same pass. Type
   * 5 bullets explode through handleBomb when they reach their target. Any other type hits the
   * first living unit it overlaps in aliveEnemyList and ends there, so it damages at most one
   * unit. The bullet itself is passed as the attacker, so its own damage and attack rate apply.
   */
  private void updatePlayerShots() {
    int idx;
    BulletSprite unit;
    for (idx = 0; idx < playerShots.size(); idx++) {
      unit = (BulletSprite) playerShots.elementAt(idx);
      if (unit.isExpired()) {
        unit.finished = true;
      }

      if (unit.isFinished()) {
        unit.release();
        playerShots.removeElementAt(idx--);
      } else {
        unit.update();
        switch (unit.type) {
          case 5:
            if (unit.reachedTarget()) {
              canvas.battleStage.effectLayer.add(unit.getPosX(), unit.getPosY(), "bullet/bomb1.role");
              MainCanvas.getInstance().soundEffects.playIfReady(5);
              handleBomb(unit);
              unit.finished = true;
            }
            break;
          default:
            for (int k = 0; k < aliveEnemyList.size(); k++) {
              BattleUnit target = (BattleUnit) aliveEnemyList.elementAt(k);
              if (!target.isDead() && (Hit.overlaps(unit, target) || Hit.overlapsBox(unit, target))) {
                strikeFrontBonus(target, unit);
                unit.finished = true;
                break;
              }
            }
        }
      }
    }

  }

  /**
   * Boss-side counterpart of updatePlayerShots: bullets hit alivePlayerList units, and type 5
   * bombs go through detonateBomb.
   */
  private void updateEnemyShots() {
    int idx;
    BulletSprite unit;
    for (idx = 0; idx < enemyShots.size(); idx++) {
      unit = (BulletSprite) enemyShots.elementAt(idx);
      if (unit.isExpired()) {
        unit.finished = true;
      }

      if (unit.isFinished()) {
        unit.release();
        enemyShots.removeElementAt(idx--);
      } else {
        unit.update();
        switch (unit.type) {
          case 5:
            if (unit.reachedTarget()) {
              canvas.battleStage.effectLayer.add(unit.getPosX(), unit.getPosY(), "bullet/bomb1.role");
              MainCanvas.getInstance().soundEffects.playIfReady(5);
              detonateBomb(unit);
              unit.finished = true;
            }
            break;
          default:
            for (int k = 0; k < alivePlayerList.size(); k++) {
              BattleUnit target = (BattleUnit) alivePlayerList.elementAt(k);
              if (!target.isDead() && (Hit.overlaps(unit, target) || Hit.overlapsBox(unit, target))) {
                strikeEnemy(target, unit);
                unit.finished = true;
                break;
              }
            }
        }
      }
    }

  }

  /**
   * Rolls crit once for the whole blast, so every unit one bomb hits is either critted or not.
   * Each living, unfinished enemy that collidesWith the bullet takes strikeTarget, which still
   * makes its own dodge roll.
   */
  private void handleBomb(BulletSprite unit) {
    boolean crit = GraphicsUtils.randomPercent() < unit.getAttackRate();

    for (int k = 0; k < aliveEnemyList.size(); k++) {
      BattleUnit target = (BattleUnit) aliveEnemyList.elementAt(k);
      if (!target.isFinished() && !target.isDead() && unit.collidesWith(target)) {
        strikeTarget(target, unit, crit);
      }
    }

  }

  /**
   * Adds effect 3 with amount to every on-screen enemy at or left of front, front included.
   */
  private void applyBuffToRear(BattleUnit front, int amount) {
    for (int k = 0; k < onScreenEnemyList.size(); k++) {
      BattleUnit target = (BattleUnit) onScreenEnemyList.elementAt(k);
      if (target.getPosX() <= front.getPosX()) {
        target.addEffect((byte) 3, amount);
      }
    }

  }

  /**
   * Queues count shots with the given delay on each on-screen enemy at or left of front. Each
   * shot's damage is half of front's getDamage, rounded down, so 45 gives 22.
   */
  private void applyHitToRear(BattleUnit front, int count, int delay) {
    for (int k = 0; k < onScreenEnemyList.size(); k++) {
      BattleUnit target = (BattleUnit) onScreenEnemyList.elementAt(k);
      if (target.getPosX() <= front.getPosX()) {
        target.queueShot(front.getDamage() / 2, count, delay);
      }
    }

  }

  /**
   * Hero-side damage with the crit already decided by the caller. The first roll is a dodge test
   * against the target's getMoveSpeed. A roll below it means no damage and a miss marker instead.
   */
  private void strikeTarget(BattleUnit target, BattleUnit attacker, boolean crit) {
    if (GraphicsUtils.randomPercent() < target.getMoveSpeed()) {
      damageNumbers.spawn(target.getPosX(), target.getPosY(), false);
    } else {
      // Adds a 20% bonus when hero's side holds the advantage, then doubles the result on a
      // crit. For damage 50 that is 50 + 20*50/100 = 60, or 120 on a crit. The bonus uses integer
      // division, so damage below 5 gets no bonus.
      target.applyDamage((crit ? 2 : 1) * (attacker.getDamage() + (typeAdvantage == 1 ? 20 : 0) * attacker.getDamage() / 100), crit, this, attacker.type);
    }
  }

  private void strikeWithBonus(BattleUnit target, BattleUnit attacker, boolean crit) {
    if (GraphicsUtils.randomPercent() < target.getMoveSpeed()) {
      damageNumbers.spawn(target.getPosX(), target.getPosY(), false);
    } else {
      // Mirrors strikeTarget for boss's side, so the 20% bonus applies only when typeAdvantage
      // is -1.
      target.applyDamage((crit ? 2 : 1) * (attacker.getDamage() + (typeAdvantage == -1 ? 20 : 0) * attacker.getDamage() / 100), crit, this, attacker.type);
    }
  }

  /**
   * Boss-side counterpart of handleBomb. It makes one crit roll per blast and applies it to
   * alivePlayerList units through strikeWithBonus.
   */
  private void detonateBomb(BulletSprite unit) {
    boolean crit = GraphicsUtils.randomPercent() < unit.getAttackRate();

    for (int k = 0; k < alivePlayerList.size(); k++) {
      BattleUnit target = (BattleUnit) alivePlayerList.elementAt(k);
      if (!target.isFinished() && !target.isDead() && unit.collidesWith(target)) {
        strikeWithBonus(target, unit, crit);
      }
    }

  }

  /**
   * Hero's hit. After the crit roll and type bonus, treasures stack in this order: 29 (5%, times
   * 4), 25 (5%, times 3), 4 (+30% when boss race is 3), 22 (+20%), then a flat +100 from 28. For
   * base 50 with advantage and a crit, that is 120, then 144 with treasure 22, then 244 with 28.
   * The percentage boosts come before the flat bonus, so moving 28 earlier would raise the result.
   */
  private void heroStrike(BattleUnit target) {
    boolean crit;
    if (GraphicsUtils.randomPercent() < hero.getAttackRate())
      crit = true;
    else {
      crit = false;
    }

    // Unlike the other strike helpers, no dodge roll is made against the target's getMoveSpeed.
    int damage = (crit ? 2 : 1) * (hero.getDamage() + (typeAdvantage == 1 ? 20 : 0) * hero.getDamage() / 100);
    if (hero.profile.hasTreasure(29) && GraphicsUtils.randomPercent() < 5) {
      crit = true;
      damage *= 4;
    }

    if (hero.profile.hasTreasure(25) && GraphicsUtils.randomPercent() < 5) {
      crit = true;
      damage *= 3;
    }

    if (hero.profile.hasTreasure(4) && boss.profile.getRace() == 3) {
      damage += damage * 30 / 100;
    }

    if (hero.profile.hasTreasure(22)) {
      damage += damage * 20 / 100;
    }

    if (hero.profile.hasTreasure(28)) {
      damage += 100;
    }

    int idx;
    // Treasure 9 replaces damage entirely. Every on-screen soldier-type unit at or left of target
    // is killed outright. Units for which isSoldierType is false take nothing from this hit.
    if (hero.profile.hasTreasure(9)) {
      for (idx = 0; idx < onScreenEnemyList.size(); idx++) {
        BattleUnit unit = (BattleUnit) onScreenEnemyList.elementAt(idx);
        if (unit.getPosX() <= target.getPosX() && BattleUnit.isSoldierType(unit.type)) {
          unit.killSelf();
        }
      }

    } else {
      // Without treasure 9, the same damage goes to every on-screen enemy at or left of target,
      // the target included.
      for (idx = 0; idx < onScreenEnemyList.size(); idx++) {
        BattleUnit attacker = (BattleUnit) onScreenEnemyList.elementAt(idx);
        if (attacker.getPosX() <= target.getPosX()) {
          attacker.applyDamage(damage, crit, this, hero.type);
        }
      }
    }

  }

  /**
   * Hero-side strike used by player lane units, player clones and player bullets. It makes a dodge
   * roll against the target's getMoveSpeed, then a crit roll against the attacker's getAttackRate
   * that doubles damage.
   */
  public void strikeFrontBonus(BattleUnit target, BattleUnit attacker) {
    if (GraphicsUtils.randomPercent() < target.getMoveSpeed()) {
      damageNumbers.spawn(target.getPosX(), target.getPosY(), false);
    } else {
      boolean crit;
      if (GraphicsUtils.randomPercent() < attacker.getAttackRate())
        crit = true;
      else {
        crit = false;
      }

      target.applyDamage((crit ? 2 : 1) * (attacker.getDamage() + (typeAdvantage == 1 ? 20 : 0) * attacker.getDamage() / 100), crit, this, attacker.type);
    }
  }

  /**
   * Maps attacker type to a sound slot: 3 and 7 play 1, 4 plays 3, and 5 plays 12. Other types are
   * silent.
   */
  private void playSfx(byte effect) {
    switch (effect) {
      case 3:
      case 7:
        MainCanvas.getInstance().soundEffects.playIfReady(1);
        break;
      case 4:
        MainCanvas.getInstance().soundEffects.playIfReady(3);
        break;
      case 5:
        MainCanvas.getInstance().soundEffects.playIfReady(12);
    }

  }

  private void renderHero(Graphics g) {
    if (hero != null)
      hero.draw(g);
  }

  /**
   * Boss's hit. It gives the same value as strikeEnemy's formula, with the crit doubling after the
   * type bonus, but makes no dodge roll. It lands on the struck unit and every collectedTargets
   * unit at or right of it, so collectedTargets must be fresh from refreshLists.
   */
  private void bossStrike(BattleUnit target) {
    boolean crit;
    if (GraphicsUtils.randomPercent() < boss.getAttackRate())
      crit = true;
    else {
      crit = false;
    }

    int damage = boss.getDamage() + (typeAdvantage == -1 ? 20 : 0) * boss.getDamage() / 100;
    damage *= crit ? 2 : 1;

    for (int k = 0; k < collectedTargets.size(); k++) {
      BattleUnit other = (BattleUnit) collectedTargets.elementAt(k);
      if (other.getPosX() >= target.getPosX()) {
        other.applyDamage(damage, crit, this, boss.type);
      }
    }

  }

  /**
   * Draws only unfinished, on-screen bullets. Player bullets are drawn first and enemy bullets
   * over them.
   */
  private void renderBullets(Graphics g) {
    int idx;
    for (idx = 0; idx < playerShots.size(); idx++) {
      BulletSprite unit = (BulletSprite) playerShots.elementAt(idx);
      if (!unit.isFinished() && unit.isOnScreen()) {
        unit.render(g);
      }
    }

    for (idx = 0; idx < enemyShots.size(); idx++) {
      BulletSprite unit = (BulletSprite) enemyShots.elementAt(idx);
      if (!unit.isFinished() && unit.isOnScreen()) {
        unit.render(g);
      }
    }

  }

  /**
   * Boss-side counterpart of strikeFrontBonus, with the bonus only when typeAdvantage is -1. Enemy
   * clones, enemy bullets and tryStrike use it.
   */
  private void strikeEnemy(BattleUnit target, BattleUnit attacker) {
    if (GraphicsUtils.randomPercent() < target.getMoveSpeed()) {
      damageNumbers.spawn(target.getPosX(), target.getPosY(), false);
    } else {
      boolean crit;
      if (GraphicsUtils.randomPercent() < attacker.getAttackRate())
        crit = true;
      else {
        crit = false;
      }

      target.applyDamage((crit ? 2 : 1) * (attacker.getDamage() + (typeAdvantage == -1 ? 20 : 0) * attacker.getDamage() / 100), crit, this, attacker.type);
    }
  }

  /**
   * Plays the attacker's sound before adding the bullet. Player bullets get 0 as the last
   * constructor argument, and enemy bullets get the boss's race.
   */
  public void enqueuePlayerShot(BattleUnit attacker, BattleUnit target) {
    playSfx(attacker.type);
    playerShots.addElement(new BulletSprite(attacker, target, (byte) 0));
  }

  public void enqueueEnemyShot(BattleUnit attacker, BattleUnit target) {
    playSfx(attacker.type);
    BulletSprite b = new BulletSprite(attacker, target, (byte) boss.profile.getRace());
    enemyShots.addElement(b);
  }

  /**
   * Gathers living, unfinished, on-screen player lane units, then player clones, then hero.
   * bossStrike reads the result through collectedTargets.
   */
  public Vector collectTargets() {
    Vector v = new Vector();

    int i;
    for (i = 0; i < playerLanes.length; i++) {
      for (int k = 0; k < playerLanes[i].size(); k++) {
        if (!((Enemy) playerLanes[i].elementAt(k)).dead && !((Enemy) playerLanes[i].elementAt(k)).finished && ((Enemy) playerLanes[i].elementAt(k)).isOnScreen()) {
          v.addElement((BattleUnit) playerLanes[i].elementAt(k));
        }
      }
    }

    for (i = 0; i < playerClones.size(); i++) {
      if (!((PlayerSprite) playerClones.elementAt(i)).dead && !((PlayerSprite) playerClones.elementAt(i)).finished && ((PlayerSprite) playerClones.elementAt(i)).isOnScreen()) {
        v.addElement((BattleUnit) playerClones.elementAt(i));
      }
    }

    if (!hero.dead && hero.isOnScreen()) {
      v.addElement(hero);
    }

    return v;
  }

  /**
   * Finds the enemy with the smallest x, checking lanes, then enemyClones, then boss once spawned,
   * with ties keeping the earlier one. There is no dead or finished filter, so any unit still in
   * the lists counts. It returns null only when those lists are empty and the boss hasn't spawned,
   * and retreat uses that to refuse its skill.
   */
  public BattleUnit nearestEnemy() {
    BattleUnit refrence = null;

    int idx;
    // The outer bound uses playerLanes.length, which equals enemyLanes.length because reset makes
    // both 5.
    for (idx = 0; idx < playerLanes.length; idx++) {
      for (int k = 0; k < enemyLanes[idx].size(); k++) {
        refrence = refrence != null && refrence.getPosX() <= ((EnemyUnit) enemyLanes[idx].elementAt(k)).getPosX() ? refrence : (BattleUnit) enemyLanes[idx].elementAt(k);
      }
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      if (refrence == null || refrence.getPosX() > ((PlayerSprite) enemyClones.elementAt(idx)).getPosX())
        refrence = (BattleUnit) enemyClones.elementAt(idx);
    }

    if (bossSpawned && (refrence == null || refrence.getPosX() > boss.getPosX())) {
      refrence = boss;
    }

    return refrence;
  }

  /**
   * Finds the enemy with the largest x across lanes and enemyClones, ignoring boss. checkSkip and
   * the boss's spacing use it.
   */
  public BattleUnit frontEnemy() {
    BattleUnit refrence = null;

    int idx;
    for (idx = 0; idx < playerLanes.length; idx++) {
      for (int k = 0; k < enemyLanes[idx].size(); k++) {
        refrence = refrence != null && refrence.getPosX() >= ((EnemyUnit) enemyLanes[idx].elementAt(k)).getPosX() ? refrence : (BattleUnit) enemyLanes[idx].elementAt(k);
      }
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      if (refrence == null || refrence.getPosX() < ((PlayerSprite) enemyClones.elementAt(idx)).getPosX()) {
        refrence = (BattleUnit) enemyClones.elementAt(idx);
      }
    }

    return refrence;
  }

  /**
   * Finds the player-side unit with the largest x across lanes and clones. It returns hero when
   * those are empty or all lie left of hero.
   */
  public BattleUnit rearEnemy() {
    BattleUnit refrence = null;

    int idx;
    for (idx = 0; idx < playerLanes.length; idx++) {
      for (int k = 0; k < playerLanes[idx].size(); k++) {
        refrence = refrence != null && refrence.getPosX() >= ((Enemy) playerLanes[idx].elementAt(k)).getPosX() ? refrence : (BattleUnit) playerLanes[idx].elementAt(k);
      }
    }

    for (idx = 0; idx < playerClones.size(); idx++) {
      if (refrence == null || refrence.getPosX() < ((PlayerSprite) playerClones.elementAt(idx)).getPosX()) {
        refrence = (BattleUnit) playerClones.elementAt(idx);
      }
    }

    if (refrence == null || refrence.getPosX() < hero.getPosX()) {
      refrence = hero;
    }

    return refrence;
  }

  public BattleUnit frontOrRear() {
    BattleUnit refrence = rearEnemy();
    // rearEnemy already returns at least hero, so this check only repeats that rule.
    if (refrence == null || refrence.getPosX() < hero.getPosX()) {
      refrence = hero;
    }

    return refrence;
  }

  /**
   * Sets attackMode to 1 on every living unit and bullet, hero and boss. updateTurnState calls it
   * when the battle ends.
   */
  public void clearMarks() {
    int i;
    BattleUnit target;
    for (i = 0; i < enemyLanes.length; i++) {
      for (int k = 0; k < enemyLanes[i].size(); k++) {
        target = (BattleUnit) enemyLanes[i].elementAt(k);
        if (!target.isDead()) {
          target.attackMode = 1;
        }
      }
    }

    for (i = 0; i < playerLanes.length; i++)
      for (int k = 0; k < playerLanes[i].size(); k++) {
        target = (BattleUnit) playerLanes[i].elementAt(k);
        if (!target.isDead()) {
          target.attackMode = 1;
        }
      }

    for (i = 0; i < playerClones.size(); i++) {
      target = (BattleUnit) playerClones.elementAt(i);
      if (!target.isDead()) {
        target.attackMode = 1;
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      target = (BattleUnit) enemyClones.elementAt(i);
      if (!target.isDead()) {
        target.attackMode = 1;
      }
    }

    for (i = 0; i < playerShots.size(); i++) {
      target = (BattleUnit) playerShots.elementAt(i);
      if (!target.isDead()) {
        target.attackMode = 1;
      }
    }

    for (i = 0; i < enemyShots.size(); i++) {
      target = (BattleUnit) enemyShots.elementAt(i);
      if (!target.isDead()) {
        target.attackMode = 1;
      }
    }

    if (!hero.isDead()) {
      hero.attackMode = 1;
    }
    if (!boss.isDead()) {
      boss.attackMode = 1;
    }
  }

  /**
   * Picks one on-screen, living, unfinished lane unit from either side for the bubble. Clones,
   * hero and boss are not candidates.
   */
  public void selectTarget() {
    Vector targets = new Vector();

    int i;
    BattleUnit target;
    for (i = 0; i < enemyLanes.length; i++) {
      for (int j = 0; j < enemyLanes[i].size(); j++) {
        target = (BattleUnit) enemyLanes[i].elementAt(j);
        if (!target.isFinished() && !target.isDead() && target.isOnScreen()) {
          targets.addElement(target);
        }
      }

      for (int k = 0; k < playerLanes[i].size(); k++) {
        target = (BattleUnit) playerLanes[i].elementAt(k);
        if (!target.isFinished() && !target.isDead() && target.isOnScreen()) {
          targets.addElement(target);
        }
      }
    }

    bubble.target = (BattleUnit) GraphicsUtils.randomElement(targets);
  }

  public int getEnergy() {
    // Removes the 5554 offset that setEnergy adds, so setEnergy(20) makes this return 20.
    return energyRaw - 5554;
  }

  public int getMaxEnergy() {
    // Undoes the offset that setMaxEnergy adds. setMaxEnergy(23) makes this return 23, and
    // shiftMaxEnergy moves the result one for one.
    return maxEnergyRaw - 5554;
  }

  /**
   * Collects the units near (x, y) on one side. isRetreat true searches enemy lanes, enemyClones
   * and boss; false searches player lanes, player clones and hero. Squaring range once lets it
   * compare with distanceSquared without square roots, so range 100 becomes 10000. Lane units must
   * be alive, unfinished and strictly inside. Clones are not filtered, and boss and hero also
   * count on the boundary.
   */
  public Vector findUnitsAt(int x, int y, int range, boolean isRetreat) {
    range *= range;
    Vector v = new Vector();

    int i;
    int positionX;
    if (isRetreat) {
      for (i = 0; i < enemyLanes.length; i++) {
        for (positionX = 0; positionX < enemyLanes[i].size(); positionX++) {
          if (!((EnemyUnit) enemyLanes[i].elementAt(positionX)).isFinished() && !((EnemyUnit) enemyLanes[i].elementAt(positionX)).isDead() && ((EnemyUnit) enemyLanes[i].elementAt(positionX)).distanceSquared(x, y) < range) {
            v.addElement((BattleUnit) enemyLanes[i].elementAt(positionX));
          }
        }
      }

      for (i = 0; i < enemyClones.size(); i++) {
        if (((PlayerSprite) enemyClones.elementAt(i)).distanceSquared(x, y) < range) {
          v.addElement((BattleUnit) enemyClones.elementAt(i));
        }
      }

      if (bossSpawned && boss.distanceSquared(x, y) <= range) {
        v.addElement(boss);
      }

      return v;
    } else {
      for (i = 0; i < playerLanes.length; i++) {
        for (positionX = 0; positionX < playerLanes[i].size(); positionX++) {
          if (!((Enemy) playerLanes[i].elementAt(positionX)).isFinished() && !((Enemy) playerLanes[i].elementAt(positionX)).isDead() && ((Enemy) playerLanes[i].elementAt(positionX)).distanceSquared(x, y) < range) {
            v.addElement((BattleUnit) playerLanes[i].elementAt(positionX));
          }
        }
      }

      for (i = 0; i < playerClones.size(); i++) {
        if (((PlayerSprite) playerClones.elementAt(i)).distanceSquared(x, y) < range) {
          v.addElement((BattleUnit) playerClones.elementAt(i));
        }
      }

      if (hero.distanceSquared(x, y) <= range) {
        v.addElement(hero);
      }

      return v;
    }
  }

  public void reset() {
    energyTicks = 0;
    bossChargeTicks = 0;
    // Five lanes per side. Many methods loop over both sides with one index, so the two arrays
    // must stay the same length.
    enemyLanes = new Vector[5];
    playerLanes = new Vector[5];

    for (int i = 0; i < enemyLanes.length; i++) {
      enemyLanes[i] = new Vector();
      playerLanes[i] = new Vector();
    }

    playerShots = new Vector();
    enemyShots = new Vector();
    playerClones = new Vector();
    enemyClones = new Vector();
    bubble = new SpeechBubble();
    damageNumbers = new DamageNumbers();
    cooldownTimers = new CountdownTimer[COOLDOWN_TABLE.length];

    int i;
    for (i = 0; i < cooldownTimers.length; i++) {
      cooldownTimers[i] = TimerPool.create();
    }

    energyTimer = TimerPool.create();
    spawnTimerB = TimerPool.create();
    spawnTimerC = TimerPool.create();
    spawnTimerB.start(100);
    spawnTimerC.start(100);
    // soldierList must be loaded before spawnWaves and the other spawn methods index it.
    GameDataCache.loadSoldiers();
    bossSpawned = false;
    if (stageNumber > 11) {
      // Stages above 11 scale with tower level in steps of 5 through integer division. Tower level
      // 9 gives (9 + 1) / 5 = 2, so speedFactor is 4.4 and bossSpeed 8.9.
      speedFactor = 4.2F + (GameProgress.getTowerLevel() + 1) / 5 * 0.1F;
      bossSpeed = 8.7F + (GameProgress.getTowerLevel() + 1) / 5 * 0.1F;
    } else {
      // Other stages take speed from roleIndex and bossPattern. roleIndex 6 with pattern 1 gives
      // speedFactor (6 + 0 + 2) / 10 = 0.8 and bossSpeed 6 * 0.3 + 0.3 = 2.1.
      speedFactor = (float) (6.0D + (roleIndex - 6) * 1.8D + bossPattern * 2) / 10.0F;
      bossSpeed = roleIndex * 0.3F + bossPattern * 0.3F;
    }

    // The order here matters. initPlayers reads bossSpeed, which is set just above. initHud needs
    // the spawnLayout that initGrid loads. spawnWaves needs both boss and spawnLayout.
    initPlayers();
    startCooldowns();
    initGrid();
    initHud();
    spawnWaves();
  }

  /**
   * Sets the same action on every living unit and bullet, hero and boss. boss is included even
   * before it spawns.
   */
  public void applyAll(byte action) {
    int k;
    BattleUnit unit;
    for (k = 0; k < enemyLanes.length; k++) {
      int j;
      for (j = 0; j < enemyLanes[k].size(); j++) {
        unit = (BattleUnit) enemyLanes[k].elementAt(j);
        if (!unit.isDead()) {
          unit.setAction(action);
        }
      }

      for (j = 0; j < playerLanes[k].size(); j++) {
        unit = (BattleUnit) playerLanes[k].elementAt(j);
        if (!unit.isDead()) {
          unit.setAction(action);
        }
      }
    }

    for (k = 0; k < enemyClones.size(); k++) {
      unit = (BattleUnit) enemyClones.elementAt(k);
      if (!unit.isDead()) {
        unit.setAction(action);
      }
    }

    for (k = 0; k < playerClones.size(); k++) {
      unit = (BattleUnit) playerClones.elementAt(k);
      if (!unit.isDead()) {
        unit.setAction(action);
      }
    }

    for (k = 0; k < playerShots.size(); k++) {
      unit = (BattleUnit) playerShots.elementAt(k);
      if (!unit.isDead()) {
        unit.setAction(action);
      }
    }

    for (k = 0; k < enemyShots.size(); k++) {
      unit = (BattleUnit) enemyShots.elementAt(k);
      if (!unit.isDead()) {
        unit.setAction(action);
      }
    }

    if (!hero.isDead()) {
      hero.setAction(action);
    }
    if (!boss.isDead()) {
      boss.setAction(action);
    }
  }

  /**
   * Starts the chosen technique's own timer with its table length, then restarts the shared
   * energyTimer.
   */
  public void setCooldown(int techIndex) {
    cooldownTimers[techIndex].start(COOLDOWN_TABLE[techIndex]);
    resetCooldowns();
  }

  /**
   * Adds a clone to playerClones. It joins targeting through alivePlayerUnits on the next
   * refreshLists.
   */
  public void addAttacker(int x, int y, int type, byte id) {
    playerClones.addElement(new PlayerSprite(x, y, type, id, true));
  }

  /**
   * Lane units are culled with isOnScreen, while clones are filtered only by isFinished and
   * drawLayer. After the bullets come the bubble and then the damage numbers, so those end up on
   * top.
   */
  public void render(Graphics g) {
    int i;
    int j;
    EnemyUnit enemy;
    Enemy unit;
    PlayerSprite attacker;
    // The draw order goes by depth. Lane 0 comes first, then attackers with drawLayer 2, lanes 1 and
    // 2, attackers with drawLayer 1, the leaders, lanes 3 and 4, attackers with drawLayer 0, and finally
    // bullets on top.
    for (i = 0; i < enemyLanes[0].size(); i++) {
      enemy = (EnemyUnit) enemyLanes[0].elementAt(i);
      if (!enemy.isFinished() && enemy.isOnScreen()) {
        enemy.render(g);
      }
    }

    for (i = 0; i < playerLanes[0].size(); i++) {
      unit = (Enemy) playerLanes[0].elementAt(i);
      if (!unit.isFinished() && unit.isOnScreen()) {
        unit.draw(g);
      }
    }

    for (i = 0; i < playerClones.size(); i++) {
      attacker = (PlayerSprite) playerClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 2) {
        attacker.render(g);
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      attacker = (PlayerSprite) enemyClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 2) {
        attacker.render(g);
      }
    }

    for (i = 1; i < 3; i++) {
      for (j = 0; j < enemyLanes[i].size(); j++) {
        enemy = (EnemyUnit) enemyLanes[i].elementAt(j);
        if (!enemy.isFinished() && enemy.isOnScreen()) {
          enemy.render(g);
        }
      }

      for (j = 0; j < playerLanes[i].size(); j++) {
        unit = (Enemy) playerLanes[i].elementAt(j);
        if (!unit.isFinished() && unit.isOnScreen()) {
          unit.draw(g);
        }
      }
    }

    for (i = 0; i < playerClones.size(); i++) {
      attacker = (PlayerSprite) playerClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 1) {
        attacker.render(g);
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      attacker = (PlayerSprite) enemyClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 1) {
        attacker.render(g);
      }
    }

    renderHero(g);
    renderBoss(g);

    for (i = 3; i < enemyLanes.length; i++) {
      for (j = 0; j < enemyLanes[i].size(); j++) {
        enemy = (EnemyUnit) enemyLanes[i].elementAt(j);
        if (!enemy.isFinished() && enemy.isOnScreen()) {
          enemy.render(g);
        }
      }

      for (j = 0; j < playerLanes[i].size(); j++) {
        unit = (Enemy) playerLanes[i].elementAt(j);
        if (!unit.isFinished() && unit.isOnScreen()) {
          unit.draw(g);
        }
      }
    }

    for (i = 0; i < playerClones.size(); i++) {
      attacker = (PlayerSprite) playerClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 0) {
        attacker.render(g);
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      attacker = (PlayerSprite) enemyClones.elementAt(i);
      if (!attacker.isFinished() && attacker.drawLayer == 0) {
        attacker.render(g);
      }
    }

    renderBullets(g);
    bubble.draw(g);
    bubble.drawFor(g, hero);
    bubble.drawFor(g, boss);
    damageNumbers.draw(g);
  }

  private void renderBoss(Graphics g) {
    if (bossSpawned)
      boss.draw(g);
  }

  /**
   * Lets a unit fire its queued shot only while it is neither finished nor dead. updateNodes calls
   * this for every cached alive unit.
   */
  public void queueFire(BattleUnit unit) {
    if (!unit.finished && !unit.dead) {
      unit.fireQueuedShot(this);
    }
  }

  /**
   * Enemy-side strike for one attacker against one target, using strikeEnemy and enqueueEnemyShot.
   * It acts only when target matches the attacker's stored targetSerial and is alive. It returns
   * true only when a bullet was launched; a melee strike or no action returns false.
   */
  public boolean tryStrike(BattleUnit target, BattleUnit attacker) {
    if (attacker.targetSerial == target.serial && !target.isDead()) {
      switch (attacker.type) {
        case 1:
        case 2:
          if (attacker.sprite.group == 2 && attacker.getSpriteLayer() == 3) {
            strikeEnemy(target, attacker);
          }
          break;
        case 3:
          if (attacker.sprite.group == 2 && attacker.getSpriteLayer() == 3) {
            enqueueEnemyShot(attacker, target);
            return true;
          }
          break;
        case 4:
        case 7:
          if (attacker.sprite.group == 2 && attacker.getSpriteLayer() == 3) {
            enqueueEnemyShot(attacker, target);
            return true;
          }
          break;
        case 5:
          if (attacker.sprite.group == 2 && attacker.getSpriteLayer() == 3) {
            enqueueEnemyShot(attacker, target);
            return true;
          }
      }
    }

    return false;
  }

  /**
   * One battle frame. refreshLists must run first, since every targeting and bullet step reads its
   * caches. Lanes and bullets move before updateTurnState, and hero and boss act after it.
   * Spawning, mana and the skill tip come last.
   */
  public void update() {
    refreshLists();
    updateCamera();
    updateEnemyLanes();
    updatePlayerLanes();
    updatePlayerShots();
    updateEnemyShots();
    updateTurnState();
    bubble.update();
    updatePlayerAttack();
    updateBossAi();
    updateNodes();
    updateNodesB();
    updateUnits();
    spawnNextWave();
    tickEnergy();
    tickBossCharge();
    checkSkip();
  }

  /**
   * Each builder reads the lanes, clones, hero and boss directly rather than another cache, so
   * their order here doesn't change the results.
   */
  public void refreshLists() {
    alivePlayerList = alivePlayerUnits();
    aliveEnemyList = aliveEnemyUnits();
    onScreenEnemyList = onScreenEnemies();
    collectedTargets = collectTargets();
  }

  /**
   * Starts every technique timer at its full length, plus the shared timer. So at battle start no
   * technique is ready until both have run out.
   */
  public void startCooldowns() {
    for (int i = 0; i < cooldownTimers.length; i++) {
      cooldownTimers[i].start(COOLDOWN_TABLE[i]);
    }

    energyTimer.start(22);
  }

  public void setEnergy(int energy) {
    // Adds the same 5554 offset that getEnergy removes.
    energyRaw = energy + 5554;
  }

  public void resetCooldowns() {
    energyTimer.start(22);
  }

  public void addEnergy(int energy) {
    // Adds to the stored value directly. The offset stays, so getEnergy moves one for one.
    energyRaw += energy;
  }

  public void setMaxEnergy(int maxEnergy) {
    // Uses the same 5554 offset as energy, which getMaxEnergy removes.
    maxEnergyRaw = maxEnergy + 5554;
  }

  public void shiftMaxEnergy(int delta) {
    maxEnergyRaw += delta;
  }

  public boolean isCooldownReady() {
    // Tests only the shared timer; isReady adds the technique's own timer.
    return energyTimer.isFinished();
  }

  public int cooldownValue() {
    // getProgress of the shared energyTimer. cooldownRemaining also uses it as a lower bound.
    return energyTimer.getProgress();
  }

  /**
   * Hero skill. It needs at least 50 mana and at least one enemy from nearestEnemy. On success it
   * spends 50 mana, restarts spawnTimerA and creates a SkillEffect with 0. Otherwise it only plays
   * sound 16.
   */
  public void retreat() {
    if (hero != null && hero.getMp() >= 50) {
      if (nearestEnemy() != null) {
        hero.changeMp(-50);
        // Restarts the timer that initPlayers started with 80: the skill waits that long again.
        spawnTimerA.restart();
        canvas.battleStage.heroSkill = new SkillEffect(hero, (byte) 0);
      } else {
        MainCanvas.getInstance().soundEffects.trigger(16);
      }
    } else {
      MainCanvas.getInstance().soundEffects.trigger(16);
    }

  }

  /**
   * Refills hp for every living unit in the cached alivePlayerList and shows an effect 44 pixels
   * above each, then restarts spawnTimerB. There is no mana check here.
   */
  public void useSkillB() {
    MainCanvas.getInstance().soundEffects.trigger(6);

    for (int i = 0; i < alivePlayerList.size(); i++) {
      BattleUnit unit = (BattleUnit) alivePlayerList.elementAt(i);
      if (!unit.isDead()) {
        unit.refillHp();
        canvas.battleStage.effectLayer.add(unit.getPosX(), unit.getPosY() - 44, (byte) 4, "skill/fufei1_1.role");
      }
    }

    spawnTimerB.restart();
  }

  /**
   * Starts a SkillEffect with 2 for hero and restarts spawnTimerC, with no check in this method.
   */
  public void surrender() {
    canvas.battleStage.heroSkill = new SkillEffect(hero, (byte) 2);
    spawnTimerC.restart();
  }

  /**
   * Calls queueFire for every cached alive enemy, then for every cached alive player unit.
   */
  public void updateNodes() {
    int i;
    for (i = 0; i < aliveEnemyList.size(); i++) {
      queueFire((BattleUnit) aliveEnemyList.elementAt(i));
    }

    for (i = 0; i < alivePlayerList.size(); i++) {
      queueFire((BattleUnit) alivePlayerList.elementAt(i));
    }

  }

  /**
   * Updates timed effects on the lane units of both sides, on boss once spawned, and on hero.
   * Clones and bullets are not included.
   */
  public void updateNodesB() {
    for (int i = 0; i < enemyLanes.length; i++) {
      int j;
      for (j = 0; j < enemyLanes[i].size(); j++) {
        ((EnemyUnit) enemyLanes[i].elementAt(j)).updateEffects();
      }

      for (j = 0; j < playerLanes[i].size(); j++) {
        ((Enemy) playerLanes[i].elementAt(j)).updateEffects();
      }
    }

    if (bossSpawned)
      boss.updateEffects();
    hero.updateEffects();
  }

  /**
   * Calls updateSprite on every lane unit, clone, bullet, hero and boss.
   */
  public void drawCooldowns() {
    int i;
    for (i = 0; i < enemyLanes.length; i++) {
      int j;
      for (j = 0; j < enemyLanes[i].size(); j++) {
        ((EnemyUnit) enemyLanes[i].elementAt(j)).updateSprite();
      }

      for (j = 0; j < playerLanes[i].size(); j++) {
        ((Enemy) playerLanes[i].elementAt(j)).updateSprite();
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      ((PlayerSprite) enemyClones.elementAt(i)).updateSprite();
    }

    for (i = 0; i < playerClones.size(); i++) {
      ((PlayerSprite) playerClones.elementAt(i)).updateSprite();
    }

    for (i = 0; i < playerShots.size(); i++) {
      ((BulletSprite) playerShots.elementAt(i)).updateSprite();
    }

    for (i = 0; i < enemyShots.size(); i++) {
      ((BulletSprite) enemyShots.elementAt(i)).updateSprite();
    }

    hero.updateSprite();
    boss.updateSprite();
  }

  /**
   * Same pass as drawCooldowns, except that boss is left out.
   */
  public void drawHud() {
    int i;
    for (i = 0; i < enemyLanes.length; i++) {
      int j;
      for (j = 0; j < enemyLanes[i].size(); j++) {
        ((EnemyUnit) enemyLanes[i].elementAt(j)).updateSprite();
      }

      for (j = 0; j < playerLanes[i].size(); j++) {
        ((Enemy) playerLanes[i].elementAt(j)).updateSprite();
      }
    }

    for (i = 0; i < enemyClones.size(); i++) {
      ((PlayerSprite) enemyClones.elementAt(i)).updateSprite();
    }

    for (i = 0; i < playerClones.size(); i++) {
      ((PlayerSprite) playerClones.elementAt(i)).updateSprite();
    }

    for (i = 0; i < playerShots.size(); i++) {
      ((BulletSprite) playerShots.elementAt(i)).updateSprite();
    }

    for (i = 0; i < enemyShots.size(); i++) {
      ((BulletSprite) enemyShots.elementAt(i)).updateSprite();
    }

    hero.updateSprite();
  }

  /**
   * Places the opening columns 0 to 5 at start. spawnX is not advanced inside the loop, so all six
   * columns share x = screenWidth + 720. The length check skips rows that are shorter than a
   * column. These units get getBonusCommand, while spawnNextWave and spawnTeam use
   * getCommandTotal.
   */
  public void spawnWaves() {
    spawnX = GameConfig.screenWidth + 320 + 400;

    while (spawnIndex < 6) {
      for (int lane = 0; lane < enemyLanes.length; lane++) {
        if (spawnIndex < spawnLayout[lane].length && spawnLayout[lane][spawnIndex] != 0) {
          enemyLanes[lane].addElement(new EnemyUnit(spawnX, (lane + 1) * 88 + 160, spawnLayout[lane][spawnIndex], (StageInfo) GameDataCache.soldierList.elementAt(spawnLayout[lane][spawnIndex] - 1), boss.profile.getBonusCommand(), false, attackerRace(), speedFactor));
        }
      }

      spawnIndex++;
    }

  }

  /**
   * Adds more units as the player side advances, acting only on frames when some cached alive
   * player unit passes the previous maxPosition. While columns remain, the next one appears once
   * spawnX - screenWidth drops below maxPosition. With spawnX at screenWidth + 720, a unit past x
   * 720 triggers it, and each column raises the threshold by 88. After the last column,
   * bossPattern decides the boss step.
   */
  public void spawnNextWave() {
    boolean found = false;

    for (int lane = 0; lane < alivePlayerList.size(); lane++) {
      BattleUnit unit = (BattleUnit) alivePlayerList.elementAt(lane);
      if (unit.getPosX() > maxPosition) {
        found = true;
        maxPosition = unit.getPosX();
      }
    }

    if (found) {
      if (spawnIndex < maxRowLength) {
        if (spawnX - GameConfig.screenWidth < maxPosition) {
          for (int i = 0; i < enemyLanes.length; i++) {
            if (spawnLayout[i][spawnIndex] != 0) {
              StageInfo stageInfo = (StageInfo) GameDataCache.soldierList.elementAt(spawnLayout[i][spawnIndex] - 1);
              enemyLanes[i].addElement(new EnemyUnit(spawnX, (i + 1) * 88 + 160, spawnLayout[i][spawnIndex], stageInfo, boss.profile.getCommandTotal(), false, attackerRace(), speedFactor));
            }
          }

          spawnIndex++;
          spawnX += 88;
        }
      } else if (!bossSpawned) {
        // Pattern 1 leaves an extra 88 gap, then places the boss. Pattern 2 places the team 88
        // further on and the boss another 88 behind it. Any other value prints a stack trace and
        // ends the program.
        switch (bossPattern) {
          case 0:
            break;
          case 1:
            spawnX += 88;
            spawnBoss();
            break;
          case 2:
            spawnX += 88;
            spawnTeam();
            spawnBoss();
            break;
          default:
            new Exception().printStackTrace();
            System.exit(0);
            break;
        }
      }
    }

  }

  /**
   * Pattern 0 ends once every column of lane 2's row has spawned and isEnemyEmpty holds. Patterns
   * 1 and 2 end only when boss is finished. Any other value returns false.
   */
  public boolean isWaveCleared() {
    switch (bossPattern) {
      case 0:
        if (spawnIndex >= spawnLayout[2].length && isEnemyEmpty()) {
          return true;
        }
        break;
      case 1:
      case 2:
        if (boss.isFinished()) {
          return true;
        }
    }

    return false;
  }

  public boolean isFieldEmpty() {
    // True when no energy is left, hero is dead and no player lane still holds a unit.
    return getEnergy() <= 0 && hero.isDead() && isLaneEmpty();
  }

  /**
   * Finished units that haven't been removed yet still count. So this turns true only after the
   * lane loops have released them.
   */
  public boolean isLaneEmpty() {
    for (int i = 0; i < playerLanes.length; i++) {
      if (playerLanes[i].size() > 0) {
        return false;
      }
    }

    return true;
  }

  /**
   * boss is not checked here; isWaveCleared tests it separately.
   */
  public boolean isEnemyEmpty() {
    for (int i = 0; i < enemyLanes.length; i++) {
      if (enemyLanes[i].size() > 0) {
        return false;
      }
    }

    if (enemyClones.size() > 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Releases and removes bullets from the front of each list until both are empty.
   */
  public void clearQueues() {
    while (playerShots.size() > 0) {
      ((BulletSprite) playerShots.elementAt(0)).release();
      playerShots.removeElementAt(0);
    }

    while (enemyShots.size() > 0) {
      ((BulletSprite) enemyShots.elementAt(0)).release();
      enemyShots.removeElementAt(0);
    }

  }

  /**
   * Finds the unit with the smallest x across both lane sets and both clone lists, ignoring hero
   * and boss, with no dead or finished filter.
   */
  public BattleUnit frontUnit() {
    BattleUnit refrence = null;

    int idx;
    for (idx = 0; idx < playerLanes.length; idx++) {
      for (int k = 0; k < enemyLanes[idx].size(); k++) {
        refrence = refrence != null && refrence.getPosX() <= ((EnemyUnit) enemyLanes[idx].elementAt(k)).getPosX() ? refrence : (BattleUnit) enemyLanes[idx].elementAt(k);
      }

      for (int k = 0; k < playerLanes[idx].size(); k++) {
        if (refrence == null || refrence.getPosX() > ((Enemy) playerLanes[idx].elementAt(k)).getPosX())
          refrence = (BattleUnit) playerLanes[idx].elementAt(k);
      }
    }

    for (idx = 0; idx < playerClones.size(); idx++) {
      if (refrence == null || refrence.getPosX() > ((PlayerSprite) playerClones.elementAt(idx)).getPosX())
        refrence = (BattleUnit) playerClones.elementAt(idx);
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      if (refrence == null || refrence.getPosX() > ((PlayerSprite) enemyClones.elementAt(idx)).getPosX())
        refrence = (BattleUnit) enemyClones.elementAt(idx);
    }

    return refrence;
  }

  /**
   * Extends frontUnit with boss and hero. The parked boss at Integer.MAX_VALUE never wins before
   * spawning, and with hero set the result is never null. spawnUnit uses it to place new units
   * behind everyone.
   */
  public BattleUnit frontOfAll() {
    BattleUnit refrence = frontUnit();
    if (refrence == null || refrence.getPosX() > boss.getPosX())
      refrence = boss;
    if (refrence == null || refrence.getPosX() > hero.getPosX())
      refrence = hero;
    return refrence;
  }

  /**
   * Alive player side: lane units that are neither dead nor finished, then player clones, then
   * hero if alive and unfinished.
   */
  public Vector alivePlayerUnits() {
    Vector v = new Vector();

    int idx;
    for (idx = 0; idx < playerLanes.length; idx++) {
      for (int k = 0; k < playerLanes[idx].size(); k++)
        if (!((Enemy) playerLanes[idx].elementAt(k)).dead && !((Enemy) playerLanes[idx].elementAt(k)).finished)
          v.addElement((BattleUnit) playerLanes[idx].elementAt(k));
    }

    for (idx = 0; idx < playerClones.size(); idx++) {
      // playerClones entries are added without the dead and finished filter that the lane units get.
      v.addElement((BattleUnit) playerClones.elementAt(idx));
    }

    if (!hero.dead && !hero.finished) {
      v.addElement(hero);
    }

    return v;
  }

  /**
   * Collects on-screen, living, unfinished enemy lane units and enemyClones, plus boss once
   * spawned and on screen. It feeds the hero's targeting, heroStrike and the treasure effects.
   */
  public Vector onScreenEnemies() {
    Vector v = new Vector();

    int idx;
    for (idx = 0; idx < enemyLanes.length; idx++) {
      for (int k = 0; k < enemyLanes[idx].size(); k++) {
        if (!((EnemyUnit) enemyLanes[idx].elementAt(k)).dead && !((EnemyUnit) enemyLanes[idx].elementAt(k)).finished && ((EnemyUnit) enemyLanes[idx].elementAt(k)).isOnScreen()) {
          v.addElement((BattleUnit) enemyLanes[idx].elementAt(k));
        }
      }
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      if (!((PlayerSprite) enemyClones.elementAt(idx)).dead && !((PlayerSprite) enemyClones.elementAt(idx)).finished && ((PlayerSprite) enemyClones.elementAt(idx)).isOnScreen()) {
        v.addElement((BattleUnit) enemyClones.elementAt(idx));
      }
    }

    if (bossSpawned && boss.isOnScreen()) {
      v.addElement(boss);
    }

    return v;
  }

  /**
   * Collects living, unfinished enemy lane units and enemyClones, plus boss once spawned.
   */
  public Vector aliveEnemyUnits() {
    Vector v = new Vector();

    int idx;
    for (idx = 0; idx < enemyLanes.length; idx++) {
      for (int k = 0; k < enemyLanes[idx].size(); k++) {
        if (!((EnemyUnit) enemyLanes[idx].elementAt(k)).dead && !((EnemyUnit) enemyLanes[idx].elementAt(k)).finished) {
          v.addElement((BattleUnit) enemyLanes[idx].elementAt(k));
        }
      }
    }

    for (idx = 0; idx < enemyClones.size(); idx++) {
      if (!((PlayerSprite) enemyClones.elementAt(idx)).dead && !((PlayerSprite) enemyClones.elementAt(idx)).finished) {
        v.addElement((BattleUnit) enemyClones.elementAt(idx));
      }
    }

    // boss is added here without a dead check, unlike the lane units and enemyClones.
    if (bossSpawned) {
      v.addElement(boss);
    }

    return v;
  }

  private byte[][] loadSpawnLayout() {
    // Stages above 11 all reuse stage 11's layout with the given variant.
    return stageNumber > 11 ? XmlTableLoader.loadStageLayout(11, layoutVariant) : XmlTableLoader.loadStageLayout(stageNumber, layoutVariant);
  }

  private int attackerRace() {
    // Stage 3 passes race 4 to new enemy units; all other stages pass the boss's race.
    return stageNumber == 3 ? 4 : boss.profile.getRace();
  }

  /**
   * Spawns the player units for a 1-based technique. x starts 320 left of cameraPos and is moved
   * to 88 left of frontOfAll when it isn't already behind it. With cameraPos 500 and the leftmost
   * unit at 150, x becomes 62. Technique 5 fills only lanes 1 and 3 (y 336 and 512); other
   * techniques fill all five lanes. The cooldown then starts for technique - 1.
   */
  public void spawnUnit(byte technique) {
    StageInfo stageInfo = (StageInfo) GameDataCache.soldierList.elementAt(technique - 1);
    int x = BattleStage.cameraPos - 320;
    int frontX;
    if (frontOfAll() != null) {
      frontX = frontOfAll().getPosX();
    } else {
      frontX = x;
    }

    if (x >= frontX) {
      x = frontX - 88;
    }

    if (technique == 5) {
      playerLanes[1].addElement(new Enemy(x, 336, technique, stageInfo, hero.profile.getCommandTotal(), true));
      playerLanes[3].addElement(new Enemy(x, 512, technique, stageInfo, hero.profile.getCommandTotal(), true));
    } else {
      for (int j = 0; j < playerLanes.length; j++) {
        playerLanes[j].addElement(new Enemy(x, (j + 1) * 88 + 160, technique, stageInfo, hero.profile.getCommandTotal(), true));
      }
    }

    setCooldown(technique - 1);
  }

  public boolean isReady(int techIndex) {
    // Ready only when both the shared timer and this technique's timer are finished.
    return isCooldownReady() && cooldownTimers[techIndex].isFinished();
  }

  /**
   * Returns the larger of the two getProgress values, the technique timer's and the shared
   * timer's. For example, 10 and 15 give 15.
   */
  public int cooldownRemaining(int techIndex) {
    int left = cooldownTimers[techIndex].getProgress();
    int quarter = cooldownValue();
    return left <= quarter ? quarter : left;
  }
}
