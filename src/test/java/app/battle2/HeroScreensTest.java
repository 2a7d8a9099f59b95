/*
 * Drives the hero screens inside a running game. GameHarness launches the game before each test
 * and stops it after. Each test resets progress with ScreenFixture.newGame, jumps to a MainCanvas
 * state with goTo and a parameter map, then taps, drags or presses keys at fixed screen
 * coordinates. After waiting a few frames, it checks GameProgress, the Hero objects and each
 * screen's public state field. By the tests' own comments, the states are 11 briefing, 17 hero
 * choice, 10 upgrade, 16 equip, 14 forge, 7 city and 1 battle.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.core.Item;
import iptv.geom.Button;
import iptv.io.SpriteActor;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

/**
 * The pre-battle briefing and hero choice, the hero upgrade, equipping treasures and the forge,
 * through MainCanvas states and taps on the screens' buttons, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroScreensTest {
	/**
	 * The canvas of the current launch. Tests read its screen fields (heroSelectScreen,
	 * heroUpgradeScreen, forgeScreen and so on), its screenState and its modalOpen flag.
	 */
	private MainCanvas canvas;

	@Before
	public void setUp() {
		GameHarness.launch();
		canvas = GameHarness.canvas();
	}

	@After
	public void tearDown() {
		// Sets billing back to unpaid. The refusal checks expect an unpaid answer, and some tests
		// switch billing to paid.
		GameHarness.billingPays(false);
		GameHarness.stop();
	}

	/**
	 * Confirms a two-button popup. The tap lands at x 498, y 542, and the two frames let the
	 * screen act on the answer before the caller asserts.
	 */
	private static void dialogConfirm() {
		GameHarness.tap(388 + 110, 542); // PopupDialog's left button of two
		GameHarness.waitFrames(2);
	}

	/** A hero from the table at level 1, star 0, as a recruit joins; returns its roster index. */
	private static int recruit(int tableIndex) {
		// The role table is loaded only to take one Hero out of it and is cleared again at once.
		// The Hero object itself is kept and goes into the roster.
		GameDataCache.loadRoles();
		Hero hero = (Hero) GameDataCache.roleList.elementAt(tableIndex);
		GameDataCache.clearRoles();
		hero.setStar(0);
		hero.setLevel(1);
		// The assertion makes the test stop if addUnit answers false, so the index returned below
		// always belongs to the hero just added.
		assertTrue(GameProgress.addUnit(hero));
		// The new hero is the last unit. After newGame's three heroes, its index is 3.
		return GameProgress.countUnits() - 1;
	}

	/**
	 * The first stage of the first build, type 0. Both the briefing (11) and the hero choice (17)
	 * take these parameters.
	 */
	private HashMap stage() {
		return ScreenFixture.params("stage", "0", "type", "0", "build", "0");
	}

	// ---- briefing and hero choice --------------------------------------------------------------

	@Test
	public void briefingLeadsToHeroChoiceAndAWoundedHeroIsNotCuredUnpaid() {
		ScreenFixture.newGame(0);
		// A start time 10 * 60 * 1000 = 600000 ms ahead leaves hero 0 wounded for ten minutes,
		// which is why starting with it brings up the cure offer.
		long healing = System.currentTimeMillis() + 10 * 60 * 1000L;
		GameProgress.units[0].setStartTime(healing);
		GameHarness.goTo(11, stage());
		GameHarness.shot("briefing");
		// The start button's centre is x 594 + 107 = 701. Tapping it moves the briefing to hero
		// choice.
		GameHarness.tap(594 + 107, 678); // start
		ScreenFixture.expectState(17);
		HeroSelectScreen select = canvas.heroSelectScreen;
		GameHarness.shot("hero_choice");

		GameHarness.tap(594 + 107, 678); // start with the wounded hero: the cure offer
		GameHarness.waitFrames(2);
		assertEquals(HeroSelectScreen.BUY_OPTIONS, select.state);
		dialogConfirm(); // buy the cure: the billing stand-in refuses
		assertTrue(GameHarness.waitUntil(() -> select.state == HeroSelectScreen.NO_ENOUGH_GOLD, GameHarness.TIMEOUT_MS));
		// The start time is unchanged, so the refused payment did not cure the hero.
		assertEquals(healing, GameProgress.units[0].getStartTime());
		// The refusal keeps the game on hero choice and does not start the battle.
		assertEquals(17, canvas.screenState);
		GameHarness.shot("hero_choice_refused");
		GameHarness.tap(530 + 110, 542); // close the "order failed" message
		GameHarness.waitFrames(2);
		assertEquals(HeroSelectScreen.SELECT_HERO, select.state);

		// Key code 4 is Android's back key.
		GameHarness.key(4); // back to the briefing, same stage
		ScreenFixture.expectState(11);
	}

	@Test
	public void cureIsGrantedOnlyOnAPaidAnswerAndThenTheBattleStarts() {
		ScreenFixture.newGame(0);
		// Only hero 1 is wounded here, for one minute.
		GameProgress.units[1].setStartTime(System.currentTimeMillis() + 60 * 1000L);
		GameHarness.goTo(17, stage());
		HeroSelectScreen select = canvas.heroSelectScreen;
		// Face cells start at x 570, y 110 and are 133 px apart. Adding 60 reaches the middle of a
		// cell, so the second face is at (763, 170).
		GameHarness.tap(570 + 133 + 60, 110 + 60); // the second hero's face
		GameHarness.waitFrames(1);
		assertEquals(1, select.selectedHero);
		// Billing is switched to paid before start is tapped, so the cure bought through the
		// dialog is granted.
		GameHarness.billingPays(true);
		GameHarness.tap(594 + 107, 678);
		GameHarness.waitFrames(2);
		dialogConfirm();
		// A granted cure sets the start time to 0.
		assertTrue(GameHarness.waitUntil(() -> GameProgress.units[1].getStartTime() == 0L, GameHarness.TIMEOUT_MS));
		// The chosen hero travels on to the battle as a string in saveData.
		assertEquals("1", select.saveData.get("heroIndex"));
		// After the cure the battle starts without another tap.
		ScreenFixture.expectState(1);
	}

	// ---- hero upgrade --------------------------------------------------------------------------

	@Test
	public void boughtExperienceLevelsTheHeroAndTooFewCoinsAreRefused() {
		ScreenFixture.newGame(10000);
		Hero hero = GameProgress.units[0];
		// With exp at 0, only the bought experience counts toward the levels.
		hero.setExp(0);
		GameHarness.goTo(10, new HashMap());
		HeroUpgradeScreen upgrade = canvas.heroUpgradeScreen;

		// The coin upgrade button's centre is x 224 + 91 = 315. State 1 is its cost dialog.
		GameHarness.tap(224 + 91, 678); // coin upgrade
		GameHarness.waitFrames(2);
		assertEquals(1, upgrade.state);
		dialogConfirm();
		// 1000 exp drains in at 30 a frame: level 1 (200) and level 2 (600) are passed
		assertTrue(GameHarness.waitUntil(() -> upgrade.state == 0 && !canvas.modalOpen, GameHarness.TIMEOUT_MS));
		// Two more frames pass after the drain so that coins and level are settled before they are
		// read.
		GameHarness.waitFrames(2);
		// The drop from 10000 to 4000 means one purchase costs 6000, so the second try with 4000
		// coins must be refused.
		assertEquals(4000, GameProgress.getCoins());
		assertEquals(3, hero.getLevel());
		// 1000 − 200 − 600 = 200 exp remains at level 3.
		assertEquals(200, hero.getExp());
		GameHarness.shot("hero_upgrade");

		GameHarness.tap(224 + 91, 678); // again, with 4000 coins
		GameHarness.waitFrames(2);
		dialogConfirm();
		assertEquals(5, upgrade.state); // "not enough coins, go to the shop?"
		assertEquals(4000, GameProgress.getCoins());
		assertEquals(3, hero.getLevel());
		// x 670 + 110 = 780 is the right-hand button of the two, which declines the shop offer.
		GameHarness.tap(670 + 110, 542); // no
		GameHarness.waitFrames(2);
		assertEquals(0, upgrade.state);
	}

	@Test
	public void eatingAPeachRaisesEveryAttribute() {
		ScreenFixture.newGame(0);
		// Item 3 is the peach, and two are given so that one remains after the first is eaten.
		GameProgress.addItemCount(3, 2);
		GameHarness.goTo(10, new HashMap());
		HeroUpgradeScreen upgrade = canvas.heroUpgradeScreen;
		GameHarness.tap(570 + 133 + 60, 110 + 60); // the second hero
		GameHarness.waitFrames(1);
		Hero hero = GameProgress.units[1];
		// Peach count and strength are taken before eating, and each is expected to rise by
		// exactly 1.
		int peach = hero.getPeach();
		int strength = hero.getStrengthTotal();

		// The eat button's centre is x 821 + 116 = 937. State 3 is its confirmation.
		GameHarness.tap(821 + 116, 678); // eat a peach
		GameHarness.waitFrames(2);
		assertEquals(3, upgrade.state);
		dialogConfirm();
		GameHarness.waitFrames(2);
		// 2 − 1 = 1 peach left.
		assertEquals(1, GameProgress.getItemCount(3));
		assertEquals(peach + 1, hero.getPeach());
		assertEquals(strength + 1, hero.getStrengthTotal());

		GameProgress.addItemCount(3, -1); // none left: the shop prompt instead
		GameHarness.tap(821 + 116, 678);
		GameHarness.waitFrames(2);
		dialogConfirm();
		// State 6 is the offer to buy peaches. The peach count stays as it was.
		assertEquals(6, upgrade.state);
		assertEquals(peach + 1, hero.getPeach());
		GameProgress.loadSavedState(); // the raise was saved, not only the spent peach
		assertEquals(peach + 1, GameProgress.units[1].getPeach());
	}

	// ---- equip treasures -----------------------------------------------------------------------

	/** Owns only the given treasures, none equipped. */
	private static void ownTreasures(int... owned) {
		// Column 0 of a treasure row is read as owned and column 6 as equipped. Both are cleared
		// on every row before the chosen ones are marked owned.
		for (int row = 0; row < GameProgress.getTreasureCount(); row++) {
			GameProgress.setTreasureValue(row, 0, 0);
			GameProgress.setTreasureValue(row, 6, 0);
		}
		for (int t : owned) {
			GameProgress.setTreasureValue(t, 0, 1);
		}
	}

	/** A treasure index whose owner restriction is (any) or is not (any) the given hero id. */
	private static int treasure(boolean anyHero, int heroId) {
		GameDataCache.loadTreasures();
		for (int i = 0; i < GameDataCache.treasureList.size(); i++) {
			int quality = ((Item) GameDataCache.treasureList.elementAt(i)).getQuality();
			// Quality 0 means any hero may wear the treasure. Any other quality is compared with
			// the hero id, so the second search returns a treasure restricted to some other hero.
			if (anyHero ? quality == 0 : quality != 0 && quality != heroId) {
				return i;
			}
		}
		// The test cannot run unless the treasure table holds a treasure of the kind asked for.
		throw new AssertionError("no such treasure in xml/fabaodata.xml");
	}

	private static int gridX(int i) {
		// The bag is 5 cells wide with a 133 px pitch from (630, 170). Cell 6 is at x 630 + 133 =
		// 763, y 170 + 133 = 303.
		return i % 5 * 133 + 630;
	}

	private static int gridY(int i) {
		return i / 5 * 133 + 170;
	}

	@Test
	public void treasuresAreEquippedByDraggingAndOnlyOnTheirOwnHero() {
		ScreenFixture.newGame(0);
		Hero hero = GameProgress.units[0];
		int any = treasure(true, hero.getId());
		int other = treasure(false, hero.getId());
		ownTreasures(any, other);
		GameHarness.goTo(16, ScreenFixture.params("index", "0"));
		// The bag lists owned treasures in table order, so the one with the lower index sits in
		// cell 0.
		int anyCell = any < other ? 0 : 1;
		int otherCell = 1 - anyCell;

		// The first slot is at (320, 280) and the second at (464, 280).
		GameHarness.drag(gridX(anyCell), gridY(anyCell), 320, 280); // onto the first slot
		assertEquals(any, hero.getTreasure1());
		// Equipping sets the treasure's column 6 to 1.
		assertEquals(1, GameProgress.getTreasureValue(any, 6));
		GameHarness.shot("equip");

		GameHarness.drag(gridX(otherCell), gridY(otherCell), 464, 280); // another hero's treasure
		// Integer.MIN_VALUE marks an empty slot. The restricted treasure is refused, and its
		// equipped flag stays 0.
		assertEquals(Integer.MIN_VALUE, hero.getTreasure2());
		assertEquals(0, GameProgress.getTreasureValue(other, 6));

		GameHarness.drag(320, 280, 464, 280); // from slot to slot
		assertEquals(Integer.MIN_VALUE, hero.getTreasure1());
		assertEquals(any, hero.getTreasure2());
		GameHarness.drag(464, 280, 300, 600); // off the slots: back to the bag
		assertEquals(Integer.MIN_VALUE, hero.getTreasure2());
		// Taking a treasure off clears its equipped flag back to 0.
		assertEquals(0, GameProgress.getTreasureValue(any, 6));

		// Back from equip returns to the upgrade screen (10).
		GameHarness.key(4);
		ScreenFixture.expectState(10);
	}

	// ---- forge ---------------------------------------------------------------------------------

	@Test
	public void forgeFusesTheChosenHeroIntoTheMainOne() {
		ScreenFixture.newGame(0);
		// Table hero 4 joins as roster index 3 and serves as the fodder.
		int fodder = recruit(4);
		Hero main = GameProgress.units[0];
		Hero sacrificed = GameProgress.units[fodder];
		int star = main.getStar();
		int peach = main.getPeach();
		GameHarness.goTo(14, ScreenFixture.params("index", "0"));
		ForgeScreen forge = canvas.forgeScreen;

		// For index 3 the cell is x 570 + 3 * 133 + 60 = 1029, y 110 + 0 + 60 = 170.
		GameHarness.tap(570 + fodder % 5 * 133 + 60, 110 + fodder / 5 * 133 + 60); // choose the fodder
		GameHarness.waitFrames(1);
		GameHarness.shot("forge_chosen");
		// The fuse button's centre is x 192 + 105 = 297.
		GameHarness.tap(192 + 105, 679); // fuse
		GameHarness.waitFrames(2);
		// Four heroes before and three after: the fodder has left the roster.
		assertEquals(3, GameProgress.countUnits());
		for (int i = 0; i < GameProgress.countUnits(); i++) {
			// The check is by identity, so it passes only if that very Hero object is gone from
			// every slot.
			assertFalse(GameProgress.units[i] == sacrificed);
		}
		// Either a star more, or every attribute + (fodder star + 1)
		assertTrue(main.getStar() == star + 1 || main.getPeach() == peach + 1);
		// Every fusion ends on a message box. The OK tap at x 640 closes it.
		assertTrue(forge.messageBox.isShown());
		GameHarness.shot("forge_result");
		GameHarness.tap(530 + 110, 542); // OK
		GameHarness.waitFrames(2);
		assertFalse(forge.messageBox.isShown());

		// The back button's centre is x 998 + 105 = 1103. It leads to the upgrade screen.
		GameHarness.tap(998 + 105, 679); // back
		ScreenFixture.expectState(10);
	}

	// ---- the rules -----------------------------------------------------------------------------

	@Test
	public void fusionRefusesWithoutFodderAndSameNameOnlyForTheFirstHeroes() {
		ScreenFixture.newGame(0);
		GameHarness.goTo(14, ScreenFixture.params("index", "0"));
		GameHarness.tap(192 + 105, 679); // fuse with nothing chosen
		GameHarness.waitFrames(2);
		// Fusing with no hero chosen removes nothing.
		assertEquals(3, GameProgress.countUnits());
		// Heroes with ids up to 3 only fuse into a hero of the same name
		assertTrue(GameProgress.units[1].getId() <= 3);
		assertFalse(GameProgress.units[1].getId() == GameProgress.units[0].getId());
		// Hero 1 has a different id, so fusing it into hero 0 is refused: no one leaves the roster
		// and no result box appears.
		GameHarness.tap(570 + 133 + 60, 110 + 60);
		GameHarness.tap(192 + 105, 679);
		GameHarness.waitFrames(2);
		assertEquals(3, GameProgress.countUnits());
		assertFalse(canvas.forgeScreen.messageBox.isShown());
	}

	@Test
	public void fusionReturnsTheFodderTreasuresAndNeverRaisesAFourStarHero() {
		ScreenFixture.newGame(0);
		int fodder = recruit(4);
		// A treasure that any hero may wear, marked owned and equipped and put in the fodder's
		// first slot.
		int t = treasure(true, 0);
		ownTreasures(t);
		GameProgress.setTreasureValue(t, 6, 1);
		GameProgress.units[fodder].setTreasure1(t);
		Hero main = GameProgress.units[0];
		// At star 4 the star cannot rise, so the fusion has to raise the attributes instead, which
		// the peach count shows.
		main.setStar(4);
		int peach = main.getPeach();
		GameHarness.goTo(14, ScreenFixture.params("index", "0"));
		GameHarness.tap(570 + fodder % 5 * 133 + 60, 110 + fodder / 5 * 133 + 60);
		GameHarness.tap(192 + 105, 679);
		GameHarness.waitFrames(2);
		assertEquals(4, main.getStar());
		assertEquals(peach + 1, main.getPeach());
		// The fodder's treasure returns to the bag with its equipped flag cleared.
		assertEquals(0, GameProgress.getTreasureValue(t, 6));
	}

	@Test
	public void backKeyLeavesTheUpgradeScreenForTheCityWhereverItCameFrom() {
		ScreenFixture.newGame(0);
		// The city comes first so that the upgrade screen is entered from it.
		GameHarness.goTo(7, null);
		GameHarness.goTo(10, new HashMap());
		// The equip button's centre is x 42 + 91 = 133.
		GameHarness.tap(42 + 91, 678); // equip
		ScreenFixture.expectState(16);
		GameHarness.key(4); // equip goes back to the upgrade screen
		ScreenFixture.expectState(10);
		GameHarness.key(4);
		ScreenFixture.expectState(7);
	}

	@Test
	public void leavingAHeroScreenTakesItsButtonsOffTheCanvas() {
		ScreenFixture.newGame(0);
		GameHarness.goTo(10, new HashMap());
		// Buttons are read by reflection before each move and checked after it. Each move must
		// take the previous screen's buttons off the touch list.
		Button[] actions = ReflectionHelpers.getField(canvas.heroUpgradeScreen, "actionButtons");
		assertTrue(ScreenFixture.live(actions[0]));
		GameHarness.tap(42 + 91, 678); // equip: to state 16
		ScreenFixture.expectState(16);
		assertFalse(ScreenFixture.live(actions[0]));
		Button back = ReflectionHelpers.getField(canvas.equipScreen, "backButton");
		GameHarness.goTo(14, ScreenFixture.params("index", "0"));
		assertFalse(ScreenFixture.live(back));
		Button[] tabs = ReflectionHelpers.getField(canvas.forgeScreen, "tab");
		GameHarness.goTo(11, stage());
		assertFalse(ScreenFixture.live(tabs[1]));
		Button[] start = ReflectionHelpers.getField(canvas.battleStageScreen, "buttons");
		GameHarness.goTo(17, stage());
		assertFalse(ScreenFixture.live(start[0]));
		Button[] faces = ReflectionHelpers.getField(canvas.heroSelectScreen, "heroButtons");
		SpriteActor[] faceSprites = ReflectionHelpers.getField(canvas.heroSelectScreen, "heroSprites");
		GameHarness.goTo(7, null);
		assertFalse(ScreenFixture.live(faces[0]));
		// Leaving hero choice also drops the image paths of its face sprites.
		assertNull("its sprites are released", faceSprites[0].imagePaths);
	}
}
