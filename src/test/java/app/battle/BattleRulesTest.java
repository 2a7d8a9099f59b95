package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.draw.Graphics;

import game.enemy.Battle;
import game.enemy.BattleUnit;
import game.enemy.Enemy;
import game.enemy.EnemySprite;
import game.enemy.EnemyUnit;
import game.enemy.PlayerSprite;

import app.battle2.MissionPanel;

import iptv.core.GameProgress;
import iptv.core.Task;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the battle rests on, checked on a battle entered through state 1. Checks that touch
 * the units hold the surface holder's lock, so the render thread runs no frame meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleRulesTest {

    /**
     * Static because enterBattle is static. tearDown nulls it so that a test failing before
     * enterBattle restores no snapshot from an earlier test.
     */
    private static String progressBefore;

    @After
    public void tearDown() {
        // Reset first so that a paying test leaves the switch off for the next one.
        GameHarness.billingPays(false);
        BattleJobTest.restoreProgress(progressBefore);
        progressBefore = null;
        GameHarness.stop();
    }

    /** Enters the battle past the tutorial with all five soldier slots open; waits for the deploy hint. */
    private static BattleStage enterBattle(int build, int stage, int type) {
        GameHarness.launch();
        // Taken before the flags and levels below change, so tearDown puts back the untouched
        // progress.
        progressBefore = BattleJobTest.progress();
        GameProgress.setTutorialFlag(0, 1);
        // The hero unwounded and without treasure, whose dodge and revive chances would blur the checks
        GameProgress.units[0].setTreasure1(Integer.MIN_VALUE);
        GameProgress.units[0].setTreasure2(Integer.MIN_VALUE);
        GameProgress.units[0].setStartTime(0);
        for (int i = 0; i < 5; i++) {
            // Level 1 for each of the five soldier types opens its slot.
            GameProgress.setSoldierLevel(i, 1);
        }
        GameHarness.goTo(1, BattleJobTest.battleParams(build, stage, type, 0));
        assertTrue("deploy hint", BattleJobTest.waitForBattleState(14, GameHarness.TIMEOUT_MS));
        return GameHarness.canvas().battleStage;
    }

    /**
     * The lock the render thread holds for a whole frame.
     */
    private static Object lock() {
        return GameHarness.canvas().surfaceHolder;
    }

    private static int ownSoldiers(Battle battle) {
        int n = 0;
        for (int lane = 0; lane < battle.playerLanes.length; lane++) {
            n += battle.playerLanes[lane].size();
        }
        return n;
    }

    /**
     * Throws unless some enemy has spawned, so callers need foes already on the field.
     */
    private static EnemyUnit firstFoe(Battle battle) {
        for (int lane = 0; lane < battle.enemyLanes.length; lane++) {
            if (battle.enemyLanes[lane].size() > 0) {
                return (EnemyUnit) battle.enemyLanes[lane].elementAt(0);
            }
        }
        throw new AssertionError("no enemy on the field");
    }

    /** Races 1 > 2 > 3 > 1: 1 when the hero's race beats the boss's, -1 the other way. */
    private static int advantage(int hero, int boss) {
        if (hero == boss) {
            return 0;
        }
        return (hero == 1 && boss == 2) || (hero == 2 && boss == 3) || (hero == 3 && boss == 1) ? 1 : -1;
    }

    @Test
    public void strikesDealDamageWithAdvantageCritsDoubleDodgesSpare() {
        BattleStage stage = enterBattle(0, 0, 0);
        synchronized (lock()) {
            Battle battle = stage.battleField;
            // The new soldier ends up last in lane 0, which the next line reads.
            battle.spawnUnit((byte) 1);
            Enemy soldier = (Enemy) battle.playerLanes[0].lastElement();
            EnemyUnit foe = firstFoe(battle);
            // Hp far above any strike, so no foe dies and each loss can be read exactly.
            foe.setMaxHp(1000000);
            foe.setHp(1000000);
            int d = soldier.getDamage();
            // Integer arithmetic: d=50 favoured gives 50+20*50/100=60, d=7 gives 7+140/100=8, and
            // unfavoured it stays d.
            int hit = d + (advantage(battle.hero.profile.getRace(), battle.boss.profile.getRace()) == 1 ? 20 : 0) * d / 100;

            // No dodge, no crit: exactly the attacker's damage (+20% for the favoured side)
            foe.setMoveSpeed(0);
            soldier.setAttackRate(0);
            battle.strikeFrontBonus(foe, soldier);
            assertEquals(1000000 - hit, foe.getHp());

            // With both chances at 30%: each strike takes nothing (dodge), the hit, or twice it
            foe.setMoveSpeed(30);
            soldier.setAttackRate(30);
            Set<Integer> losses = new HashSet<>();
            // Over 300 strikes at 30%, each of the three outcomes is all but sure to turn up. Any
            // fourth loss value fails the set check.
            for (int i = 0; i < 300; i++) {
                // Hp is reset each time, so every loss comes from one strike.
                foe.setHp(1000000);
                battle.strikeFrontBonus(foe, soldier);
                losses.add(1000000 - foe.getHp());
            }
            // A crit doubles the hit with its advantage already included, not the base damage
            // alone.
            assertEquals(Set.of(0, hit, 2 * hit), losses);

            // A foe's hits on the hero: the hero takes them, and dies at 0
            EnemySprite hero = battle.hero;
            int heroHp = hero.getHp();
            foe.setAttackRate(0);
            hero.setMoveSpeed(0);
            battle.strikeFrontBonus(hero, foe);
            assertTrue(hero.getHp() < heroHp);
        }
    }

    @Test
    public void deployingNeedsAReadySlotAndEnoughTroopPoints() {
        BattleStage stage = enterBattle(0, 0, 0);
        Battle battle = stage.battleField;
        // Waited for outside the lock so frames can run the cooldowns down.
        assertTrue(GameHarness.waitUntil(() -> battle.isReady(0) && battle.isReady(4), GameHarness.TIMEOUT_MS));
        synchronized (lock()) {
            int soldiers = ownSoldiers(battle);
            // Infantry cost 5 troop points: 4 are not enough
            battle.setEnergy(4);
            stage.trySpawnUnit((byte) 0);
            assertEquals(soldiers, ownSoldiers(battle));
            assertEquals(4, battle.getEnergy());

            // 14-5=9 once the five infantry are out.
            battle.setEnergy(14);
            stage.trySpawnUnit((byte) 0);
            assertEquals("one in each of the five lanes", soldiers + 5, ownSoldiers(battle));
            assertEquals(9, battle.getEnergy());
            for (int lane = 0; lane < 5; lane++) {
                // A soldier's type is its slot plus one: slot 0 gives type 1, slot 4 (catapult)
                // gives type 5.
                assertEquals(1, ((BattleUnit) battle.playerLanes[lane].lastElement()).type);
            }

            // Right after a deploy every slot waits for the shared cooldown
            stage.trySpawnUnit((byte) 1);
            assertEquals(soldiers + 5, ownSoldiers(battle));
            assertEquals(9, battle.getEnergy());
        }
        assertTrue(GameHarness.waitUntil(() -> battle.isReady(4), GameHarness.TIMEOUT_MS));
        synchronized (lock()) {
            int soldiers = ownSoldiers(battle);
            // Catapults cost 10 and come two at a time, in lanes 1 and 3
            stage.trySpawnUnit((byte) 4);
            assertEquals(soldiers, ownSoldiers(battle));
            // 10-10=0 after the pair.
            battle.setEnergy(10);
            stage.trySpawnUnit((byte) 4);
            assertEquals(soldiers + 2, ownSoldiers(battle));
            assertEquals(0, battle.getEnergy());
            assertEquals(5, ((BattleUnit) battle.playerLanes[1].lastElement()).type);
            assertEquals(5, ((BattleUnit) battle.playerLanes[3].lastElement()).type);
        }
    }

    @Test
    public void theBossFallingWinsTheBattle() {
        BattleStage stage = enterBattle(1, 0, 1);
        // Reset so the star seen after victory comes from this battle.
        GameProgress.setStageStar(1, 0, 1, 0);
        GameHarness.tap(285, 645);
        // The boss comes after the last column, with its entrance (state 13)
        assertTrue("boss entrance", GameHarness.waitUntil(() -> {
            // The hero is kept standing meanwhile; this test is about the boss
            synchronized (lock()) {
                // Refilled on every poll so the hero cannot fall before the boss enters.
                stage.battleField.hero.setHp(stage.battleField.hero.getMaxHp());
            }
            if (stage.stateId == 2) {
                // Tries a different slot every 300 ms: x is 285, 418, 551, 684, then 817.
                GameHarness.tap(285 + 133 * (int) (System.currentTimeMillis() / 300 % 5), 645);
            }
            return stage.stateId == 13;
        }, 180000)); // frame-bound: generous for slow machines
        assertTrue(BattleJobTest.waitForBattleState(2, GameHarness.TIMEOUT_MS));
        synchronized (lock()) {
            // Refilled again, since frames ran between the poll and taking the lock.
            stage.battleField.hero.setHp(stage.battleField.hero.getMaxHp());
            EnemySprite boss = stage.battleField.boss;
            // Damage equal to the boss's hp leaves exactly 0.
            boss.takeDamage(boss.getHp(), false, (byte) 10);
            assertTrue(boss.isDead());
        }
        // The death scene (16) always comes before victory (6).
        assertTrue("the boss's death scene", BattleJobTest.waitForBattleState(16, GameHarness.TIMEOUT_MS));
        assertTrue("victory", BattleJobTest.waitForBattleState(6, GameHarness.TIMEOUT_MS));
        assertEquals(1, GameProgress.getStageStar(1, 0, 1));
    }

    @Test
    public void sideBShotsFlyAtSideAAndTheFavouredBossHitsHarder() {
        // Area 1's general battle, whose boss's race beats the hero's; the boss comes at once
        BattleStage stage = enterBattle(0, 0, 1);
        Battle battle = stage.battleField;
        synchronized (lock()) {
            // With no rows there are no columns, so the boss enters at once.
            battle.maxRowLength = 0;
        }
        GameHarness.tap(285, 645);
        assertTrue("boss entrance", BattleJobTest.waitForBattleState(13, GameHarness.TIMEOUT_MS));
        assertTrue(BattleJobTest.waitForBattleState(2, GameHarness.TIMEOUT_MS));
        // Waited for outside the lock so the camera can move.
        assertTrue("the camera back on the hero", GameHarness.waitUntil(() -> battle.hero.isOnScreen(), GameHarness.TIMEOUT_MS));
        synchronized (lock()) {
            EnemySprite hero = battle.hero;
            EnemySprite boss = battle.boss;
            assertEquals(-1, advantage(hero.profile.getRace(), boss.profile.getRace()));
            // Only the boss and one side B archer act in this update: the foes asleep, nothing in flight
            for (int lane = 0; lane < battle.enemyLanes.length; lane++) {
                for (int k = 0; k < battle.enemyLanes[lane].size(); k++) {
                    ((BattleUnit) battle.enemyLanes[lane].elementAt(k)).addEffect((byte) 1, 1000);
                }
            }
            // Nothing already in flight may be counted among the shots checked below.
            battle.clearQueues();
            hero.setMaxHp(1000000);
            hero.setHp(1000000);
            boss.setAttackRate(0);
            // Both attackers are set to the strike at frame 3 of action 2, so this single update
            // resolves their attacks.
            boss.targetSerial = hero.serial;
            boss.setAction((byte) 2);
            boss.sprite.frameIndex = 3;
            int d = boss.getDamage();

            battle.spawnUnit((byte) 1);
            BattleUnit soldier = (BattleUnit) battle.playerLanes[0].lastElement();
            PlayerSprite archer = new PlayerSprite(boss.getPosX(), boss.getPosY(), 10, (byte) 1, false);
            archer.type = 3;
            // Advanced until it can attack. Otherwise it would fire nothing in this update.
            while (archer.isRecovering()) {
                archer.animateJump();
            }
            archer.targetSerial = soldier.serial;
            archer.setAction((byte) 2);
            archer.sprite.frameIndex = 3;
            // Added among the side B units, whose shots go to enemyShots.
            battle.enemyClones.addElement(archer);

            battle.update();
            // Example: d=50 takes 50+20*50/100=60 from 1000000.
            assertEquals("the boss's strike with its 20%", 1000000 - (d + 20 * d / 100), hero.getHp());
            assertEquals("the archer's arrow flies with side B's shots", 1, battle.enemyShots.size());
            assertTrue(battle.playerShots.isEmpty());
        }
    }

    @Test
    public void theExperienceScreenNamesTheSoldierTypesThatLevelledUp() {
        BattleStage stage = enterBattle(0, 0, 0);
        synchronized (lock()) {
            // Infantry (soldier 0) and cavalry (soldier 1) gain a level in the battle
            GameProgress.addLevelProgress((byte) 1, GameProgress.getSoldierExpNeeded(0));
            GameProgress.addLevelProgress((byte) 2, GameProgress.getSoldierExpNeeded(1));
            // Applied by the next frame, which the wait below catches.
            stage.setPendingState((byte) 10);
        }
        assertTrue("experience", BattleJobTest.waitForBattleState(10, GameHarness.TIMEOUT_MS));
        List<String> levelled = new ArrayList<>();
        // Records only the "levelled up" lines, in the order they are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(GameHarness.WIDTH, GameHarness.HEIGHT, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.endsWith("升级了!")) {
                    levelled.add(text);
                }
            }
        };
        // As a frame does: one save for the draws that restore the canvas
        canvas.save();
        // Drawn under the lock so the render thread draws nothing at the same time.
        synchronized (lock()) {
            stage.renderExperienceScreen(new Graphics(canvas, new Paint()));
        }
        // Exactly these two, infantry before cavalry.
        assertEquals(List.of("步兵升级了!", "骑兵升级了!"), levelled);
    }

    @Test
    public void aWonGeneralBattleCompletesTheAreasMainMissionAndGoesOnToTheMap() {
        // Area 1's general battle, its main mission (1) not yet done
        BattleStage stage = enterBattle(0, 0, 1);
        MainCanvas canvas = GameHarness.canvas();
        Task mission = MissionPanel.findMission((byte) 1);
        assertFalse(mission.isTargetReached());
        assertEquals(0, GameProgress.getMainMissionStep());
        GameHarness.tap(285, 645);
        assertTrue(BattleJobTest.waitForBattleState(2, GameHarness.TIMEOUT_MS));
        // Won (theBossFallingWinsTheBattle plays the boss's fall): the score, then the experience
        synchronized (lock()) {
            // Skips the fighting; the results chain runs as after a real win.
            stage.setPendingState((byte) 6);
        }
        assertTrue("victory", BattleJobTest.waitForBattleState(6, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(20);
        GameHarness.tap(640, 360);
        assertTrue("score", BattleJobTest.waitForBattleState(9, GameHarness.TIMEOUT_MS));
        GameHarness.tap(940, 610);
        assertTrue("experience", BattleJobTest.waitForBattleState(10, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        GameHarness.tap(640, 360);
        // A rare loot roll shows its panel first; every soldier type is open, so no unlock follows
        assertTrue(GameHarness.waitUntil(() -> stage.stateId == 19
                || (stage.stateId == 11 && !stage.unitChoices.isEmpty()), GameHarness.TIMEOUT_MS));
        if (stage.stateId == 11) {
            GameHarness.waitFrames(2);
            GameHarness.tap(640, 360);
        }
        assertTrue("the main mission's done panel", BattleJobTest.waitForBattleState(19, GameHarness.TIMEOUT_MS));
        assertTrue(canvas.tutorialDialog.isShowing());

        GameHarness.waitFrames(6);
        GameHarness.tap(640, 360);
        assertTrue("on to the map", GameHarness.waitForState(13, GameHarness.TIMEOUT_MS));
        assertTrue("done, to be claimed in the mission list", mission.isTargetReached());
        assertEquals("the next main mission's turn", 1, GameProgress.getMainMissionStep());
        assertTrue("area 2's main mission", MissionPanel.hasMission((byte) 2));
        assertEquals("area 2 open", 1, GameProgress.getStageState(1, 0));
        assertEquals("no frame failed on the way", new ArrayList<String>(), GameHarness.errors());
    }

    @Test
    public void theHeroFallingLosesTheBattle() {
        BattleStage stage = enterBattle(0, 0, 0);
        int coins = GameProgress.getCoins();
        GameHarness.tap(285, 645);
        assertTrue(BattleJobTest.waitForBattleState(2, GameHarness.TIMEOUT_MS));
        synchronized (lock()) {
            // No revive left: the battle goes on until the hero has fallen, then it is lost
            stage.phase = 0;
            EnemySprite hero = stage.battleField.hero;
            hero.takeDamage(hero.getHp(), false, (byte) 9);
            assertTrue(hero.isDead());
        }
        assertTrue("defeat", BattleJobTest.waitForBattleState(7, GameHarness.TIMEOUT_MS));
        // Coins read after entering; no kill has paid anything yet.
        assertEquals("no coins for a defeat", coins, GameProgress.getCoins());
        assertTrue("the hero is wounded", GameProgress.units[0].getStartTime() > System.currentTimeMillis());
    }

    @Test
    public void aBattleItemIsGrantedOnlyWhenThePurchaseIsPaid() {
        BattleStage stage = enterBattle(0, 0, 0);
        MainCanvas canvas = GameHarness.canvas();
        GameHarness.tap(285, 645);
        assertTrue(BattleJobTest.waitForBattleState(2, GameHarness.TIMEOUT_MS));
        Enemy soldier = (Enemy) stage.battleField.playerLanes[0].lastElement();
        synchronized (lock()) {
            // Adds the negative of the count, leaving exactly 0.
            GameProgress.addItemCount(0, -GameProgress.getItemCount(0));
            // Hp 1 lets a heal show as reaching max hp.
            soldier.setHp(1);
            stage.battleField.spawnTimerB.finish();
        }
        // No heal item left: the heal button offers to buy one; the billing stand-in refuses
        GameHarness.tap(1044, 651);
        assertTrue("buy dialog", BattleJobTest.waitForBattleState(20, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        GameHarness.tap(498, 540);
        // pendingChange false means the return to state 2 has finished.
        assertTrue("back to the battle", GameHarness.waitUntil(() -> stage.stateId == 2 && !stage.pendingChange, GameHarness.TIMEOUT_MS));
        assertTrue("not healed", soldier.getHp() < soldier.getMaxHp());
        assertEquals(0, GameProgress.getItemCount(0));

        // Paid (the test's own switch): the heal is used at once on every own unit
        GameHarness.billingPays(true);
        synchronized (lock()) {
            soldier.setHp(1);
            stage.battleField.spawnTimerB.finish();
        }
        GameHarness.tap(1044, 651);
        assertTrue(BattleJobTest.waitForBattleState(20, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        GameHarness.tap(498, 540);
        // A death also ends the wait, so the next line fails clearly and does not time out.
        assertTrue("healed", GameHarness.waitUntil(() -> soldier.isDead() || soldier.getHp() == soldier.getMaxHp(), GameHarness.TIMEOUT_MS));
        assertFalse(soldier.isDead());
        assertEquals(2, canvas.battleStage.stateId);
    }

    @Test
    public void statusEffectsHoldAUnitUntilTheyRunOut() {
        BattleStage stage = enterBattle(0, 0, 0);
        synchronized (lock()) {
            Battle battle = stage.battleField;
            EnemyUnit foe = firstFoe(battle);
            // Stunned for 3 frames: no acting until the effect has run out and is dropped
            foe.addEffect((byte) 2, 3);
            assertFalse(foe.canAct());
            for (int i = 0; i < 3; i++) {
                foe.updateEffects();
            }
            assertTrue(foe.hasEffect((byte) 2));
            foe.updateEffects();
            assertFalse(foe.hasEffect((byte) 2));
            assertTrue(foe.canAct());

            // Asleep until hit
            foe.addEffect((byte) 1, 1000);
            assertFalse(foe.canAct());
            foe.setMoveSpeed(0);
            // Dodge chance 0, so the hero's hit lands and wakes the foe.
            battle.strikeFrontBonus(foe, battle.hero);
            assertFalse(foe.hasEffect((byte) 1));

            // Rooted: the hero may still act but does not walk
            EnemySprite hero = battle.hero;
            hero.addEffect((byte) 0, 5);
            assertTrue(hero.canAct());
            int x = hero.getPosX();
            // Rooted: the position stays put.
            hero.walkBackward();
            assertEquals(x, hero.getPosX());
            // Six updates wear off five frames, as four did three above.
            for (int i = 0; i < 6; i++) {
                hero.updateEffects();
            }
            hero.walkBackward();
            // One step back moves 3.
            assertEquals(x + 3, hero.getPosX());

            // Invulnerable: a hit takes nothing
            hero.addEffect((byte) 4, 50);
            int hp = hero.getHp();
            hero.takeDamage(500, false, (byte) 1);
            assertEquals(hp, hero.getHp());

            // Integer.MAX_VALUE never runs out
            foe.addEffect((byte) 3, Integer.MAX_VALUE);
            for (int i = 0; i < 1000; i++) {
                foe.updateEffects();
            }
            assertTrue(foe.hasEffect((byte) 3));
        }
    }
}
