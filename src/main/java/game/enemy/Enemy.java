/*
 * Models one battle enemy. The constructor derives its stats from the stage data, the soldier
 * level for its type and the wave round, then adds formation bonuses and fills its hit points.
 * Each update moves the sprite relative to the camera. Once dead, it plays the defeat sequence
 * chosen by state; otherwise it runs the timed attack cycle switched on by activate. decideAction
 * steps it forward unless a blocking effect holds it, retreat steps it back, draw paints sprite,
 * health bar and effects, and release cancels the pooled timer.
 */
package game.enemy;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.core.StageInfo;
import iptv.debug.DebugLog;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.timer.TimerPool;

public class Enemy
  extends BattleUnit
{
  /**
   * pathId selects the sprite file, the soldier level index pathId - 1 and the formation bonuses,
   * which exist only for 1 to 5.
   */
  public Enemy(int x, int y, byte pathId, StageInfo stageInfo, int waveRound, boolean friendly)
  {
    setPosX(x);
    setPosY(y);
    setPathOffset(8);
    this.type = pathId;
    this.friendly = friendly;
    int i = stageInfo.getCost();
    // Each base value grows by a tenth per soldier level, using integer division: cost 10 at level
    // 5 gives 10 + 10*5/10 = 15.
    i += stageInfo.getCost() * GameProgress.getSoldierLevel(pathId - 1) / 10;
    int j = stageInfo.getLevel();
    j += stageInfo.getLevel() * GameProgress.getSoldierLevel(pathId - 1) / 10;
    int k = stageInfo.getMaxLevel();
    k += stageInfo.getMaxLevel() * GameProgress.getSoldierLevel(pathId - 1) / 10;
    setMoveSpeed(k / 3);
    setAttackRate(k / 3);
    // Later waves scale attack and hit points by a third of a percent per round. With i = 15 and
    // waveRound 30, attack is (15*2+50)*(10+100)/100 = 88. With j = 15, max hp is
    // (15*14+60)*110/100 = 297.
    setAttackPower((i * 2 + 50) * (waveRound / 3 + 100) / 100);
    setMaxHp((j * 14 + 60) * (waveRound / 3 + 100) / 100);
    // Types 1 and 2 get 20 more attack range on top of count * 88 / 10.
    if ((pathId == 1) || (pathId == 2)) {
      this.attackRange = (stageInfo.getCount() * 88 / 10 + 20);
    } else {
      this.attackRange = (stageInfo.getCount() * 88 / 10);
    }
    this.sightRange = (stageInfo.getValue() * 88);
    this.controller = TimerPool.create();
    this.controller.reset(stageInfo.getRankValue());
    this.targetSerial = 0;
    this.attackMode = 0;
    this.sprite = new SpriteActor("role/enemy_1_" + pathId + ".role", 1);
    // Must follow the stat setters because the bonuses are percentages of the current values. It
    // must also precede setHp, so the enemy starts at its boosted maximum.
    applyEnhancements();
    setHp(getMaxHp());
  }
  
  /**
   * Per-tick knockback step for state 1. attackY rises by 3 each tick and cooldown counts the
   * ticks; none of these are reset, so the arc plays once.
   */
  private int attackX = -24;
  private int attackY = -18;
  private int cooldown = 12;
  
  // Plays the defeat sequence selected by the current state
  private void updateState()
  {
    switch (this.state)
    {
    case 0: 
      setAction((byte)3);
      if (this.sprite.hasMoreFrames())
      {
        setAction((byte)4);
        this.finished = true;
      }
      break;
    case 1: 
      // Knocked back along an arc, then lingers briefly before finishing
      if (this.cooldown > 0)
      {
        if (this.sprite.group != 4) {
          setAction((byte)3);
        }
        if (this.sprite.hasMoreFrames()) {
          setAction((byte)4);
        }
        // Over the 12 ticks, x moves 24 left each time (288 in total). The y steps go -18, -15 ...
        // 15 and sum to -18, so the enemy lifts and falls back near its starting height.
        movePosX(this.attackX);
        movePosY(this.attackY);
        this.attackY += 3;
        this.cooldown -= 1;
      }
      else
      {
        // After the arc, cooldown runs from 0 down to -10 as a ten-tick pause before finished is
        // set.
        if (this.cooldown > -10)
        {
          this.cooldown -= 1;
          return;
        }
        this.finished = true;
        return;
      }
      break;
    case 2: 
      setAction((byte)0);
      if (!isOnScreen())
      {
        this.dead = true;
        this.finished = true;
      }
      else
      {
        // Drops by moveTimer and slides 44 left per tick until off screen, then is marked dead and
        // finished.
        movePosY(this.moveTimer);
        movePosX(-44);
      }
      break;
    }
  }
  
  // Applies the stat bonuses of the unlocked formation slots for this enemy type
  private void applyEnhancements()
  {
    // Each type reads its own formation row (type - 1). A slot counts only when its value is
    // exactly 1, and only slots 0 to 3 grant anything. Bonuses compound because each reads the
    // current stat: max hp 297 with slots 0 and 3 gives 297 + 14 = 311, then 311 + 93 = 404.
    switch (this.type)
    {
    case 1: 
      for (int i = 0; i < GameProgress.getFormationLength(0); i++) {
        if (GameProgress.getFormation(0, i) == 1) {
          switch (i)
          {
          case 0: 
            changeMaxHp(getMaxHp() * 5 / 100);
            break;
          case 1: 
            addMoveSpeed(getMoveSpeed() * 10 / 100);
            break;
          case 2: 
            addAttackPower(getAttackPower() * 10 / 100);
            break;
          case 3: 
            changeMaxHp(getMaxHp() * 30 / 100);
          }
        }
      }
      break;
    case 2: 
      for (int i = 0; i < GameProgress.getFormationLength(1); i++) {
        if (GameProgress.getFormation(1, i) == 1) {
          switch (i)
          {
          case 0: 
            changeMaxHp(getMaxHp() * 5 / 100);
            break;
          case 1: 
            addAttackRate(getAttackRate() * 10 / 100);
            break;
          case 2: 
            addAttackPower(getAttackPower() * 10 / 100);
            break;
          case 3: 
            addMoveSpeed(getMoveSpeed() * 20 / 100);
          }
        }
      }
      break;
    case 3: 
      for (int i = 0; i < GameProgress.getFormationLength(2); i++) {
        if (GameProgress.getFormation(2, i) == 1) {
          switch (i)
          {
          case 0: 
            changeMaxHp(getMaxHp() * 5 / 100);
            break;
          case 1: 
            addAttackRate(getAttackRate() * 10 / 100);
            break;
          case 2: 
            addAttackPower(getAttackPower() * 10 / 100);
            break;
          case 3: 
            addAttackRate(getAttackRate() * 20 / 100);
          }
        }
      }
      break;
    case 4: 
      for (int i = 0; i < GameProgress.getFormationLength(3); i++) {
        if (GameProgress.getFormation(3, i) == 1) {
          switch (i)
          {
          case 0: 
            changeMaxHp(getMaxHp() * 5 / 100);
            break;
          case 1: 
            addAttackPower(getAttackPower() * 10 / 100);
            break;
          case 2: 
            addAttackRate(getAttackRate() * 10 / 100);
            break;
          case 3: 
            addAttackPower(getAttackPower() * 20 / 100);
          }
        }
      }
      break;
    case 5: 
      for (int i = 0; i < GameProgress.getFormationLength(4); i++) {
        if (GameProgress.getFormation(4, i) == 1) {
          switch (i)
          {
          case 0: 
            changeMaxHp(getMaxHp() * 5 / 100);
            break;
          case 1: 
            addAttackRate(getAttackRate() * 10 / 100);
            break;
          case 2: 
            addAttackPower(getAttackPower() * 10 / 100);
            break;
          case 3: 
            addMoveSpeed(getMoveSpeed() * 20 / 100);
          }
        }
      }
    }
  }
  
  public void update()
  {
    tickEffects();
    // Screen x is world x minus the camera. It is refreshed before any branching, so dead enemies
    // keep drawing in place.
    this.sprite.updatePosition(getPosX() - BattleStage.cameraPos, getPosY());
    if (this.dead)
    {
      updateState();
      return;
    }
    switch (this.attackMode)
    {
    case 2: 
      // The controller timer gates attacks: when it is ready, it restarts and the attack action
      // plays. The sprite drops back to idle when hasMoreFrames reports true.
      if (isReady())
      {
        this.controller.restart();
        setAction((byte)2);
      }
      if (this.sprite.hasMoreFrames()) {
        setAction((byte)0);
      }
      break;
    }
  }
  
  public void draw(Graphics g)
  {
    this.sprite.paint(g);
    if (!isDead())
    {
      // Health bar: background, then the remaining share of hit points
      if (isInvulnerable())
      {
        // The bar is 30 wide and scaled by hp, so 150 of 300 hp draws 15. It is drawn only while
        // isInvulnerable is true.
        GraphicsUtils.drawRectWithColor(g, getPosX() - BattleStage.cameraPos - 10, getPosY() - 88, 30, 3, 3670028);
        GraphicsUtils.drawRectWithColor(g, getPosX() - BattleStage.cameraPos - 10, getPosY() - 88, getHp() * 30 / getMaxHp(), 3, 16711680);
      }
      if (DebugLog.verbose) {
        GraphicsUtils.drawStyledText(g, String.valueOf(this.type) + getTypeName(), getPosX() - BattleStage.cameraPos - 10, getPosY() - 64, 66, 40, 52479);
      }
    }
    renderEffects(g);
  }
  
  @Override
  public void release()
  {
    this.sprite = null;
    if (this.controller != null)
    {
      // Flags the pooled timer as cancelled before dropping the reference.
      this.controller.cancelled = true;
      this.controller = null;
    }
  }
  
  public void decideAction()
  {
    // Any of effects 0 to 3 holds the enemy idle for this decision and skips movement.
    if ((hasEffect((byte)2)) || (hasEffect((byte)0)) || (hasEffect((byte)1)) || (hasEffect((byte)3)))
    {
      setAction((byte)0);
      return;
    }
    switch (this.type)
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
      if (!this.dead)
      {
        // Moving cancels the attack cycle. The step is the path offset, which is 8 unless changed.
        if (this.attackMode != 0) {
          this.attackMode = 0;
        }
        movePosX(getPathOffset()); return;
      }
    }
  }
  
  public void retreat()
  {
    if (this.dead)
    {
      // A dead enemy does not move; it only waits for its animation to report frames before
      // finishing.
      if (this.sprite.hasMoreFrames()) {
        this.finished = true;
      }
    }
    else
    {
      movePosX(-getPathOffset());
      setAction((byte)0);
    }
  }
  
  public void activate()
  {
    this.attackMode = 2;
  }
}
