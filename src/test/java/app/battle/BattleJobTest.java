package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iptv.core.GameProgress;
import iptv.graphics.GraphicsUtils;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A battle entered the way the hero choice enters it (state 1 with build, stage, type and
 * heroIndex), soldiers deployed from the HUD while the enemy columns come in, won to the score,
 * experience and loot screens, and lost to the defeat dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleJobTest {

    /**
     * Stays null if launch fails before it is taken, and restoreProgress then writes nothing.
     */
    private String progressBefore;

    @After
    public void tearDown() {
        // Restored before stop, because restoreProgress goes through the harness's activity and
        // canvas.
        restoreProgress(progressBefore);
        GameHarness.stop();
    }

    /** The progress as the game saves it; the game's statics outlive a test in this JVM. */
    static String progress() {
        // Built with the save's own encoding, so restoreProgress can store it as it is and load it
        // back.
        return GraphicsUtils.encodeText(GameProgress.encodeState());
    }

    /** Puts back progress taken by progress(), through the game's own load. */
    static void restoreProgress(String saved) {
        if (saved != null) {
            // Holding the frame lock keeps the render thread from drawing while the loaded state
            // is half in place.
            synchronized (GameHarness.canvas().surfaceHolder) {
                // commit writes before it returns, so loadSavedState reads this value and not the
                // older one.
                GameHarness.activity().getSharedPreferences("mjxyrms", 0).edit().putString("mjxy", saved).commit();
                GameProgress.loadSavedState();
            }
        }
    }

    /** The params HeroSelectScreen and StageListener pass on to state 1. */
    static HashMap battleParams(int build, int stage, int type, int heroIndex) {
        // Every value is passed as a string, as the screens pass them.
        HashMap params = new HashMap();
        params.put("build", String.valueOf(build));
        params.put("stage", String.valueOf(stage));
        params.put("type", String.valueOf(type));
        params.put("heroIndex", String.valueOf(heroIndex));
        return params;
    }

    /**
     * Waits for the battle's own state (BattleStage.stateId), then for the frame that entered it
     * to end (the render thread holds the surface holder's lock for a whole frame).
     */
    static boolean waitForBattleState(int state, long ms) {
        boolean reached = GameHarness.waitUntil(() -> {
            BattleStage stage = GameHarness.canvas().battleStage;
            return stage != null && stage.stateId == state;
        }, ms);
        // Getting this lock means the frame that reached the state has ended. The result of the
        // wait is returned even after a timeout.
        synchronized (GameHarness.canvas().surfaceHolder) {
            return reached;
        }
    }

    @Test
    public void deployWinThroughResultsThenLose() {
        GameHarness.launch();
        // Taken right after launch, before any flag below changes, so tearDown puts back the
        // progress as it was.
        progressBefore = progress();
        // Past the tutorial, so no guide step stops the battle
        GameProgress.setTutorialFlag(0, 1);
        // The hero unwounded and without treasure, whose revive chance would blur the defeat
        GameProgress.units[0].setTreasure1(Integer.MIN_VALUE);
        GameProgress.units[0].setTreasure2(Integer.MIN_VALUE);
        GameProgress.units[0].setStartTime(0);
        MainCanvas canvas = GameHarness.canvas();
        GameHarness.goTo(7, null);
        int coinsBefore = GameProgress.getCoins();
        // Star set to 0 first, so the 1 seen after the win can only come from this battle.
        GameProgress.setStageStar(0, 0, 0, 0);

        GameHarness.goTo(1, battleParams(0, 0, 0, 0));
        BattleStage stage = canvas.battleStage;
        // The hero walks in and the "deploy" hint waits for the first soldier
        assertTrue("deploy hint", waitForBattleState(14, GameHarness.TIMEOUT_MS));
        int energy = stage.battleField.getEnergy();
        // The first slot (infantry). One tap puts a soldier in each of the five lanes for 5 troop
        // points in all.
        GameHarness.tap(285, 645);
        assertTrue("battle runs", waitForBattleState(2, GameHarness.TIMEOUT_MS));
        assertEquals("five infantry cost 5", energy - 5, stage.battleField.getEnergy());
        int soldiers = 0;
        for (int lane = 0; lane < 5; lane++) {
            soldiers += stage.battleField.playerLanes[lane].size();
        }
        assertEquals("one soldier in each lane", 5, soldiers);

        // Deploy whenever the slot is ready while the columns come in, until every foe is down
        int total = stage.battleField.unitCount;
        assertTrue("won", GameHarness.waitUntil(() -> {
            if (stage.stateId == 2) {
                // Taps only while the battle runs, so no tap reaches the result, defeat or revive
                // screens.
                GameHarness.tap(285, 645);
            }
            // A defeat (7) or revive offer (4) also ends the wait, so a loss fails at the
            // "victory" check and not at the 300-second timeout.
            return stage.stateId == 6 || stage.stateId == 7 || stage.stateId == 4;
        }, 300000)); // frame-bound: generous for slow machines
        assertTrue("victory", waitForBattleState(6, GameHarness.TIMEOUT_MS));
        assertEquals("every column spawned and fell", 0, stage.battleField.unitCountTotal);
        assertTrue(total > 0);
        assertEquals("stage cleared", 1, GameProgress.getStageStar(0, 0, 0));
        // The kills' coins are what stage.tickCounter holds once the battle is won.
        assertEquals("coins of the kills", coinsBefore + stage.tickCounter, GameProgress.getCoins());
        assertTrue("soldier experience", stage.unitCounts[1] > 0);

        // The victory banner settles, a tap shows the score, "back" the experience, a tap the loot
        GameHarness.waitFrames(20);
        GameHarness.tap(640, 360);
        assertTrue("score", waitForBattleState(9, GameHarness.TIMEOUT_MS));
        GameHarness.tap(940, 610);
        assertTrue("experience", waitForBattleState(10, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        GameHarness.tap(640, 360);
        // The loot screen (11) may show or the battle may already have left, so both end the wait.
        assertTrue("loot, unlocks, then back to the map", GameHarness.waitUntil(() -> canvas.screenState != 1
                || (canvas.battleStage != null && canvas.battleStage.stateId == 11), GameHarness.TIMEOUT_MS));
        // Only the loot screen waits for a tap. Elsewhere the battle has already gone on.
        if (canvas.screenState == 1) {
            GameHarness.tap(640, 360);
        }
        // 13 with no modal open: the map, with no dialog over it.
        assertTrue("left the battle", GameHarness.waitUntil(() -> canvas.screenState == 13 && !canvas.modalOpen, GameHarness.TIMEOUT_MS));
        assertEquals("no frame failed on the way", new ArrayList<String>(), GameHarness.errors());

        // Lost: the hero falls, the paid revive is declined, the defeat dialog shows
        GameHarness.goTo(1, battleParams(0, 0, 0, 0));
        BattleStage lost = canvas.battleStage;
        assertTrue(waitForBattleState(14, GameHarness.TIMEOUT_MS));
        GameHarness.tap(285, 645);
        assertTrue(waitForBattleState(2, GameHarness.TIMEOUT_MS));
        // Damage equal to the hero's hp leaves exactly 0.
        lost.battleField.hero.takeDamage(lost.battleField.hero.getHp(), false, (byte) 9);
        assertTrue("revive offer", waitForBattleState(4, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        // The decline button of the revive offer.
        GameHarness.tap(780, 538);
        assertTrue("defeat", waitForBattleState(7, GameHarness.TIMEOUT_MS));
        // A wounded hero's start time lies in the future; it was set to 0 before the battle.
        assertTrue("the hero is wounded", GameProgress.units[0].getStartTime() > System.currentTimeMillis());
        // coinsBefore plus tickCounter is the balance after the win, so 0 here means the defeat
        // added nothing.
        assertEquals("a defeat pays nothing", 0, GameProgress.getCoins() - coinsBefore - stage.tickCounter);
    }
}
