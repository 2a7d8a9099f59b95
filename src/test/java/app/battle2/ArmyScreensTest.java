package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import iptv.core.GameProgress;
import iptv.core.Task;
import iptv.geom.Button;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

/**
 * The barracks (state 9: train a soldier type for coins) and the army upgrade
 * (state 21: soldier passive skills paid with stage stars, and a paid reset), through MainCanvas
 * and taps on their buttons, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArmyScreensTest {
	private MainCanvas canvas;

	@Before
	public void setUp() {
		GameHarness.launch();
		canvas = GameHarness.canvas();
	}

	@After
	public void tearDown() {
		GameHarness.stop();
	}

	/**
	 * Cards are 244 px apart from x 40, and +110/+230 lands inside one: type 1 is tapped at (394,
	 * 350).
	 */
	private static void tapCard(int type) {
		GameHarness.tap(40 + 244 * type + 110, 120 + 230);
	}

	/**
	 * Action buttons are 354 px apart from x 180, and +106 aims at the middle: index 2 is tapped
	 * at (640 + 354, 660).
	 */
	private static void tapAction(int index) {
		GameHarness.tap(180 + 354 * index + 106, 660);
	}

	/**
	 * Confirm is at x 498 and cancel at x 780, both at y 542. Two frames let the choice take
	 * effect before anything is asserted.
	 */
	private static void dialog(boolean confirm) {
		GameHarness.tap(confirm ? 498 : 780, 542);
		GameHarness.waitFrames(2);
	}

	// ---- barracks ------------------------------------------------------------------------------

	@Test
	public void trainingSpendsCoinsAndLevelsTheSoldierType() {
		// With 7000 coins one training (6000) is paid for, and the 1000 left cannot pay for a
		// second.
		ScreenFixture.newGame(7000);
		// Mission 13 is added so the test can see its progress rise by exactly one for the
		// training.
		MissionPanel.addMission((byte) 13);
		Task mission = MissionPanel.findMission((byte) 13);
		int progress = mission.getProgress();
		GameHarness.goTo(9, null);
		BarracksScreen barracks = canvas.barracksScreen;
		GameHarness.shot("barracks");

		tapCard(1); // cavalry, level 1
		tapAction(0); // train
		GameHarness.waitFrames(2);
		assertEquals(BarracksScreen.CONFIRM_TRAIN, barracks.state);
		dialog(true);
		// +1000 exp: level 1 (200) and level 2 (600) are passed, 200 is left
		assertEquals(1000, GameProgress.getCoins());
		assertEquals(3, GameProgress.getSoldierLevel(1));
		assertEquals(200, GameProgress.getSoldierExp(1));
		assertEquals(progress + 1, mission.getProgress());
		assertEquals(BarracksScreen.BROWSE, barracks.state);

		tapAction(0); // again, with 1000 coins: the go-to-shop prompt
		GameHarness.waitFrames(2);
		// This confirms the training. Short of coins, it leads to the shop prompt and spends
		// nothing.
		dialog(true);
		assertEquals(BarracksScreen.NO_ENOUGH_COINS, barracks.state);
		assertEquals(1000, GameProgress.getCoins());
		assertEquals(3, GameProgress.getSoldierLevel(1));
		GameHarness.shot("barracks_no_coins");
		// Confirming the prompt goes to the shop (state 3).
		dialog(true);
		ScreenFixture.expectState(3);
	}

	@Test
	public void lockedTypesAreNotTrained() {
		ScreenFixture.newGame(7000);
		GameHarness.goTo(9, null);
		BarracksScreen barracks = canvas.barracksScreen;
		assertEquals(0, GameProgress.getSoldierLevel(2));
		tapCard(2); // archers, not yet unlocked
		tapAction(0);
		GameHarness.waitFrames(2);
		assertEquals(BarracksScreen.BROWSE, barracks.state);
		assertEquals(7000, GameProgress.getCoins());
		assertEquals(0, GameProgress.getSoldierLevel(2));
		assertEquals(0, GameProgress.getSoldierExp(2));
	}

	@Test
	public void barracksLeadsToTheSkillsAndBackToTheCity() {
		ScreenFixture.newGame(0);
		GameHarness.goTo(9, null);
		// The buttons are read before leaving, so afterwards the test can check they are no longer
		// in the touch list.
		Button[] buttons = ReflectionHelpers.getField(canvas.barracksScreen, "actionButtons");
		tapAction(1);
		ScreenFixture.expectState(21);
		assertFalse(ScreenFixture.live(buttons[0]));
		// Key code 4 is Android's back key.
		GameHarness.key(4); // the skills screen goes back to the barracks
		ScreenFixture.expectState(9);
		tapAction(2);
		ScreenFixture.expectState(7);
		GameHarness.goTo(9, null);
		GameHarness.key(4);
		ScreenFixture.expectState(7);
	}

	// ---- army upgrade --------------------------------------------------------------------------

	/** No skill learnt, and the given number of stage stars earned. */
	private static void stars(int count) {
		// Every formation cell is cleared first, so no points are spent when the screen opens.
		for (int col = 0; col < GameProgress.getFormationCount(); col++) {
			for (int row = 0; row < GameProgress.getFormationLength(col); row++) {
				GameProgress.setFormation(col, row, 0);
			}
		}
		for (int i = 0; i < GameProgress.getStageStarCount(); i++) {
			for (int j = 0; j < GameProgress.getStageStarRowLength(i); j++) {
				for (int k = 0; k < GameProgress.getStageStarLength(i, j); k++) {
					// Only the first count slots are set to 1, in row order, and the rest to 0.
					// stars(5) gives five stars, whatever the row lengths.
					GameProgress.setStageStar(i, j, k, count-- > 0 ? 1 : 0);
				}
			}
		}
	}

	private static void tapSkill(int col, int row) {
		// Columns are 158 px apart from x 88, and rows climb 126 px from y 500. (0, 1) is tapped
		// at (140, 425).
		GameHarness.tap(88 + col * 158 + 52, 500 - row * 126 + 51);
		GameHarness.waitFrames(1);
	}

	@Test
	public void starsActivatePassiveSkillsAndTheResetIsRefusedUnpaid() {
		ScreenFixture.newGame(0);
		// Five points: 2 + 3 are spent below, and the 2-pip skill at (1, 0) is then out of reach.
		stars(5);
		GameHarness.goTo(21, new HashMap());
		ArmyUpgradeScreen army = ReflectionHelpers.getField(canvas, "armyUpgradeScreen");

		tapSkill(0, 0); // infantry life +5%: 2 pips
		assertEquals(2, GameProgress.getFormation(0, 0));
		assertEquals(3, army.remainingPoints);
		tapSkill(0, 2); // row 2 is still locked (row 1 has nothing)
		assertEquals(0, GameProgress.getFormation(0, 2));
		tapSkill(0, 1); // 3 pips
		assertEquals(3, GameProgress.getFormation(0, 1));
		tapSkill(1, 0); // 2 pips, none left
		assertEquals(0, GameProgress.getFormation(1, 0));
		assertEquals(0, army.remainingPoints);
		GameHarness.shot("army_upgrade");

		// The reset button is at (949, 537), and +106/+40 aims at its middle. Leave, at y 633, is
		// tapped the same way.
		GameHarness.tap(949 + 106, 537 + 40); // reset: "spend 10 yuan?"
		GameHarness.waitFrames(2);
		assertTrue(army.menu.isShown());
		dialog(true); // the billing stand-in refuses
		// The busy overlay (state 4) shows until the billing answer, then the grid is back (state 0)
		assertTrue(GameHarness.waitUntil(() -> ReflectionHelpers.<Byte>getField(army, "state") == 0,
				GameHarness.TIMEOUT_MS));
		assertFalse(army.menu.isShown());
		GameHarness.waitFrames(2);
		assertEquals(2, GameProgress.getFormation(0, 0));
		assertEquals(3, GameProgress.getFormation(0, 1));
		// The refused reset leaves every point spent.
		assertEquals(5, army.usedPoints);

		GameHarness.tap(949 + 106, 633 + 40); // leave: back to the barracks
		ScreenFixture.expectState(9);
	}

	@Test
	public void resetIsNotOfferedWithNothingLearnt() {
		ScreenFixture.newGame(0);
		stars(5);
		GameHarness.goTo(21, new HashMap());
		ArmyUpgradeScreen army = ReflectionHelpers.getField(canvas, "armyUpgradeScreen");
		// With nothing learnt, the reset tap must not open the menu.
		GameHarness.tap(949 + 106, 537 + 40);
		GameHarness.waitFrames(2);
		assertFalse(army.menu.isShown());
	}
}
