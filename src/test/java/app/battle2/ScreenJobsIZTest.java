package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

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
import iptv.core.Task;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.graphics.ResourceCache;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;
import iptv.ui.PopupDialog;

/**
 * One test per job of the screens I-Z, each played through the running program (GameHarness):
 * MainCanvas's states, and taps on the buttons where the screens draw them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsIZTest {
	private static final long WAIT = GameHarness.TIMEOUT_MS;
	/** Where every two-button dialog (PopupDialog mode 2) puts its confirm and cancel buttons. */
	private final Area dialogOk = new PopupDialog().getPairLeftButton();
	private final Area dialogCancel = new PopupDialog().getPairRightButton();
	private final Area dialogSingle = new PopupDialog().getCenterButton();

	@Before
	public void setUp() {
		GameHarness.launch();
		// A fresh save; the logo is loaded before a test jumps anywhere
		assertTrue(GameHarness.waitForState(-5, WAIT));
	}

	@After
	public void tearDown() {
		GameHarness.stop();
	}

	private static MainCanvas canvas() {
		return GameHarness.canvas();
	}

	private static void tap(Area a) {
		// The tap goes to the area's centre (integer halves).
		GameHarness.tap(a.x + a.width / 2, a.y + a.height / 2);
	}

	private static void tapButton(Button b) {
		GameHarness.tap(b.x + b.width / 2, b.y + b.height / 2);
	}

	private static void await(String what, BooleanSupplier condition) {
		assertTrue(what, GameHarness.waitUntil(condition, WAIT));
		// One frame more after the condition, so the screen has handled it.
		GameHarness.waitFrames(1);
	}

	private static void setCoins(int coins) {
		GameProgress.addGold(coins - GameProgress.getCoins());
	}

	/**
	 * Needs an even number of arguments: an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap params(String... kv) {
		HashMap map = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	// ---- title: a begun game skips the intro (StartTest plays the fresh start) -----------------

	@Test
	public void titleGoesStraightToTheCityOnceTheTutorialHasBegun() {
		// The logo ends by itself on the title
		assertTrue("title", GameHarness.waitForState(-4, 120000));
		GameHarness.waitFrames(2);
		GameProgress.setTutorialFlag(0, 1); // the tutorial has begun: no intro
		GameHarness.tap(640, 515); // 开始游戏
		assertTrue("city, no intro", GameHarness.waitForState(7, WAIT));
		// The city was reached from the title (state -4).
		assertEquals(-4, MainCanvas.previousState);
		assertNotNull(canvas().cityScreen);
	}

	// ---- world map, pick a stage, the briefing -------------------------------------------------

	@Test
	public void worldMapBuildThenStageOpensTheBriefing() {
		GameHarness.goTo(13, null);
		TowerMapScreen map = canvas().towerMapScreen;
		assertEquals(0, map.state);
		// The first build's image is its button
		int w = ResourceCache.getWidth("world/map_g_1.png");
		int h = ResourceCache.getHeight("world/map_g_1.png");
		GameHarness.tap(map.buildPositions[0][0] + w / 2, map.buildPositions[0][1] + h / 2);
		await("stage select", () -> map.state == 3);
		assertEquals(0, map.selectedBuild);
		// The first stage's encounter cell
		tapButton(map.stageButtons[0][0]);
		assertTrue("briefing", GameHarness.waitForState(11, WAIT));
		assertNotNull(canvas().battleStageScreen);
		// The map's buttons went with it
		for (Button[] column : map.stageButtons) {
			for (Button b : column) {
				assertFalse(canvas().touchClips.contains(b));
			}
		}
	}

	// ---- wash ----------------------------------------------------------------------------------

	@Test
	public void washRerollsTheBonusStatsForSixThousandCoins() {
		setCoins(6500);
		Hero hero = GameProgress.units[0];
		// Bonuses of -1 cannot survive a reroll, which gives 0 to 99.
		hero.setBonusBone(-1);
		hero.setBonusStrength(-1);
		hero.setBonusCultivation(-1);
		hero.setBonusAgility(-1);
		hero.setBonusCommand(-1);
		GameHarness.goTo(15, params("index", "0"));
		WashScreen wash = canvas().washScreen;

		GameHarness.tap(504 + 116, 638 + 40); // 洗练
		await("cost dialog", () -> wash.state == 1);
		tap(dialogOk);
		await("rolled", () -> wash.state == 3);
		// 6500 - 6000 = 500.
		assertEquals(500, GameProgress.getCoins());
		GameHarness.tap(359 + 261, 638 + 40); // 保存
		await("kept", () -> wash.state == 0);

		int[] bonus = {hero.getBonusBone(), hero.getBonusStrength(), hero.getBonusCultivation(), hero.getBonusAgility(), hero.getBonusCommand()};
		for (int b : bonus) {
			assertTrue("bonus " + b, b >= 0 && b < 100);
		}
	}

	// ---- swallow -------------------------------------------------------------------------------

	@Test
	public void swallowMergesTheFodderIntoTheMainTreasure() {
		GameDataCache.loadTreasures();
		Item main = (Item) GameDataCache.treasureList.elementAt(0);
		// Own treasures 1 and 2 (rows 0 and 1) with their full stats
		for (int row = 0; row < 2; row++) {
			Item t = (Item) GameDataCache.treasureList.elementAt(row);
			GameProgress.setTreasureValue(row, 0, 1);
			// Columns 1 to 5 hold value, required level, attack, defense and durability, copied
			// from the table.
			GameProgress.setTreasureValue(row, 1, t.getValue());
			GameProgress.setTreasureValue(row, 2, t.getRequiredLevel());
			GameProgress.setTreasureValue(row, 3, t.getAttackBonus());
			GameProgress.setTreasureValue(row, 4, t.getDefenseBonus());
			GameProgress.setTreasureValue(row, 5, t.getDurability());
		}
		int mainStrength = GameProgress.getTreasureValue(0, 1);
		GameHarness.goTo(19, null);
		SwallowScreen swallow = canvas().swallowScreen;

		// Drag grid item 0 onto the main slot and item 1 onto the swallow slot, then 吞噬
		GameHarness.drag(630, 170, 196, 226);
		GameHarness.drag(630 + 133, 170, 412, 226);
		GameHarness.tap(189 + 116, 289 + 40);
		await("swallowed", () -> swallow.state == 0 && GameProgress.getTreasureValue(1, 0) == 0);

		// The main treasure gains a tenth of its table value, rounded down: a value of 35 adds 3.
		assertEquals(mainStrength + main.getValue() / 10, GameProgress.getTreasureValue(0, 1));
		assertEquals(1, GameProgress.getTreasureValue(0, 0));
		// The whole fodder row is cleared, not only its owned flag.
		for (int col = 0; col < GameProgress.getTreasureRowLength(1); col++) {
			assertEquals(0, GameProgress.getTreasureValue(1, col));
		}
	}

	// ---- recruit -------------------------------------------------------------------------------

	@Test
	public void recruitBuysAHeroForPoints() {
		// Points are set to exactly 150. The 100-point card leaves 50.
		GameProgress.addPoints(150 - GameProgress.getPoints());
		int owned = GameProgress.countUnits();
		GameHarness.goTo(18, null);
		RecruitView recruit = canvas().recruitView;
		Button[] pager = ReflectionHelpers.getField(recruit, "pagerButtons");
		// A fresh save owns the first three heroes: page on to the fourth
		for (int i = 0; i < 3; i++) {
			tapButton(pager[1]);
		}
		GameDataCache.loadRoles();
		int id = ((Hero) GameDataCache.roleList.elementAt(3)).getId();
		GameHarness.tap(360 + 110, 294 + 40); // the ★3 card, 100 points
		await("confirm dialog", () -> recruit.state == RecruitView.STATE_CONFIRM);
		tap(dialogOk);
		await("recruited", () -> GameProgress.countUnits() == owned + 1);

		assertEquals(50, GameProgress.getPoints());
		assertEquals(id, GameProgress.units[owned].getId());
		assertEquals(RecruitView.STATE_IDLE, recruit.state);
	}

	// ---- tavern --------------------------------------------------------------------------------

	@Test
	public void tavernDrawsTwoHeroesWithMonkeyWineAndRecruitsOne() {
		GameProgress.setTutorialFlag(3, 1); // not the first visit (no guide)
		// Item 4 is set to exactly one, so the draw uses it up.
		GameProgress.addItemCount(4, 1 - GameProgress.getItemCount(4));
		int points = GameProgress.getPoints();
		int owned = GameProgress.countUnits();
		// Clearing the static results forces a fresh draw.
		TavernView.roles = null;
		GameHarness.goTo(12, null);
		TavernView tavern = canvas().tavernView;
		assertEquals(0, tavern.state);

		GameHarness.tap(818 + 197, 448 + 40); // 猴儿酒
		await("results", () -> tavern.state == 2);
		assertEquals(0, GameProgress.getItemCount(4));
		// A draw with the wine adds 5 points.
		assertEquals(points + 5, GameProgress.getPoints());
		assertEquals(2, TavernView.roles.length);

		Hero first = TavernView.roles[0];
		boolean alreadyOwned = false;
		for (int i = 0; i < owned; i++) {
			alreadyOwned |= GameProgress.units[i].getId() == first.getId();
		}
		GameHarness.tap(245 + 106, 639 + 40); // recruit the first
		// A hero already owned is offered for fusion (state 8) instead of joining.
		if (alreadyOwned) {
			await("fuse offer", () -> tavern.state == 8);
		}
		else {
			await("recruited", () -> GameProgress.countUnits() == owned + 1);
			assertEquals(first.getId(), GameProgress.units[owned].getId());
		}
		// In both branches the first result's id is below zero afterwards.
		assertTrue(TavernView.roles[0].getId() < 0);
	}

	// ---- treasure hunt -------------------------------------------------------------------------

	@Test
	public void treasureHuntPaysFiveThousandCoinsForATreasure() {
		GameProgress.setTutorialFlag(4, 1); // not the first visit (no guide)
		// 20000 coins less the 5000 hunt leaves 15000.
		setCoins(20000);
		int ownedBefore = ownedTreasures();
		GameHarness.goTo(8, null);
		TreasurePage page = canvas().treasurePage;

		GameHarness.tap(216 + 144, 634 + 40); // 寻宝
		await("cost dialog", () -> page.state == 3);
		tap(dialogOk);
		// Only state 2 adds a treasure. In state 4 the owned count is not checked.
		await("found", () -> page.state == 2 || page.state == 4);
		assertEquals(15000, GameProgress.getCoins());
		if (page.state == 2) {
			assertEquals(ownedBefore + 1, ownedTreasures());
		}
	}

	private static int ownedTreasures() {
		int n = 0;
		for (int row = 0; row < GameProgress.getTreasureCount(); row++) {
			if (GameProgress.getTreasureValue(row, 0) != 0) {
				n++;
			}
		}
		return n;
	}

	// ---- shop ----------------------------------------------------------------------------------

	@Test
	public void shopPurchaseGoesThroughBillingAndTheStandInRefusesIt() {
		GameProgress.setTipFlag(2, 1); // not the first visit (no side-mission tip)
		int peaches = GameProgress.getItemCount(3);
		int coins = GameProgress.getCoins();
		// Item 3 is preselected; its count is checked after the refusal.
		GameHarness.goTo(3, params("shopIndex", "3"));
		ShopScene shop = canvas().shopScene;
		assertEquals(3, shop.selectedItem);
		GameHarness.shot("iz_shop");

		GameHarness.tap(340 + 130, 620 + 40); // 购买
		await("confirm dialog", () -> shop.state == ShopScene.CONFIRM_BUY);
		tap(dialogOk);
		// The billing stand-in answers "not paid": back to the list, nothing granted
		await("billing answered", () -> shop.state == ShopScene.BROWSE);
		assertEquals(peaches, GameProgress.getItemCount(3));
		assertEquals(coins, GameProgress.getCoins());

		GameHarness.tap(680 + 130, 620 + 40); // 返回
		assertTrue(GameHarness.waitForState(7, WAIT));
	}

	// ---- missions ------------------------------------------------------------------------------

	@Test
	public void missionRewardIsClaimedFromTheMissionList() {
		GameProgress.setTutorialFlag(0, 1); // the city takes taps
		GameProgress.setTutorialFlag(6, 1); // not the first visit (no guide)
		GameHarness.goTo(7, null);
		// The mission building's label
		GameHarness.tap(680 - CityScreen.scrollX, 54);
		await("mission list", () -> ReflectionHelpers.getField(canvas().cityScreen, "missionPanel") != null);
		MissionPanel panel = ReflectionHelpers.getField(canvas().cityScreen, "missionPanel");

		// A mission among the four rows in view whose reward is points or coins
		int row = -1;
		// Only four rows are in view, and fewer when the list is shorter.
		for (int i = 0; i < Math.min(4, GameProgress.missions.size()); i++) {
			int type = ((Task) GameProgress.missions.elementAt(i)).getRewardType();
			// Reward type 6 pays coins and 7 pays points.
			if (type == 6 || type == 7) {
				row = i;
				break;
			}
		}
		assertTrue("a coin or point mission in view", row >= 0);
		Task mission = (Task) GameProgress.missions.elementAt(row);
		int type = mission.getRewardType();
		int before = type == 6 ? GameProgress.getCoins() : GameProgress.getPoints();
		// Setting the progress to the target makes the reward claimable.
		mission.setProgress(mission.getTargetCount());

		// Reward cells are 132 px apart from y 120, and x 1050 is their middle. Row 1 is tapped at
		// y 307.
		GameHarness.tap(116 + 836 + 98, 120 + row * 132 + 55); // its reward cell
		await("reward dialog", () -> panel.viewState == 1);
		// The reward is credited once the dialog opens, before its button is tapped.
		int after = type == 6 ? GameProgress.getCoins() : GameProgress.getPoints();
		assertEquals(before + mission.getRewardCount(), after);
		tap(dialogSingle);
		await("list again", () -> panel.viewState == 0);
	}
}
