/*
 * Each test builds a screen object directly from the canvas and a parameter map, so no render loop
 * runs. It taps through tap(), which sends one press and one release to the canvas, and reads
 * results from GameProgress, the screen's state field, or private fields through
 * ReflectionHelpers. A state change a screen asks for is never applied; pendingRequest reads it
 * back from the canvas so a test can check the target and its parameters. Where a screen applies
 * its own pending state in update or onResume, the test calls that itself.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.core.Item;
import iptv.core.Task;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.ui.PopupDialog;

/**
 * The rules the jobs of the screens I-Z rest on: coin and point costs and their refusals, the
 * random rolls and their ranges, purchases granted only on a paid answer, mission rewards, and the
 * buttons each screen state registers. The screens are driven directly on a started Activity (no
 * render loop): taps go through MainCanvas's touch list, pending states are applied by calling the
 * screen's per-frame update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
public class ScreenRulesIZTest {
	private MainCanvas canvas;
	/**
	 * The dialog button areas come from a new PopupDialog, and tap(Area) presses their centres.
	 * The tests rely on every screen's dialog using the same layout.
	 */
	private final Area dialogOk = new PopupDialog().getPairLeftButton();
	private final Area dialogCancel = new PopupDialog().getPairRightButton();
	private final Area dialogSingle = new PopupDialog().getCenterButton();

	@Before
	public void setUp() {
		// setup() carries the Activity through create, start and resume. MainCanvas.getInstance is
		// read only after that.
		Robolectric.buildActivity(MainMIDlet.class).setup();
		canvas = MainCanvas.getInstance();
		// Buttons registered by the Activity's own first screen are cleared, so only the screen a
		// test builds answers its taps.
		canvas.clearTouchClips();
		// The busy flag is static: one left by a request of an earlier test would block the taps
		GameConfig.spinnerActive = false;
	}

	@After
	public void tearDown() {
		// Sets billing back to unpaid for the next test, since some tests switch it to paid.
		iptv.main.GameHarness.billingPays(false);
	}

	private void tap(int x, int y) {
		// Press and release go straight to the pointer handlers, with no frame between them.
		canvas.onPointerPressed(x, y);
		canvas.onPointerReleased(x, y);
	}

	private void tap(Area a) {
		// Integer halving: an area at x 100 with width 51 is pressed at x 125.
		tap(a.x + a.width / 2, a.y + a.height / 2);
	}

	private static void setCoins(int coins) {
		// Only add methods exist for coins, points and items, so each setter adds the difference
		// from the current value.
		GameProgress.addGold(coins - GameProgress.getCoins());
	}

	private static void setPoints(int points) {
		GameProgress.addPoints(points - GameProgress.getPoints());
	}

	private static void setField(int field, int value) {
		// The field is an item index. As the tests use them, 2 is the chest, 3 the peach, and 4
		// and 5 the tavern drinks.
		GameProgress.addItemCount(field, value - GameProgress.getItemCount(field));
	}

	/** What the last state request asked for: [state, params]. */
	private Object[] pendingRequest() {
		// It returns null when no request is pending. Callers that index the result expect a
		// request to exist.
		boolean has = ReflectionHelpers.getField(canvas, "hasPendingState");
		if (!has) {
			return null;
		}
		// pendingState is a byte, which is why the tests compare it with (byte) casts. Compared
		// against a plain int, assertEquals would see a Byte and an Integer and fail.
		return new Object[] {ReflectionHelpers.getField(canvas, "pendingState"), ReflectionHelpers.getField(canvas, "pendingParams")};
	}

	/** Idles the main looper (billing answers, toasts) until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) {
		// Fails the test once TIMEOUT_MS passes without the condition holding.
		long end = System.currentTimeMillis() + iptv.main.GameHarness.TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			// Runs the main-looper tasks that fall due in the next 10 ms, which is where billing
			// answers and toasts are delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so that an interruption is not lost.
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- wash ----------------------------------------------------------------------------------

	@Test
	public void washIsRefusedWithTooFewCoinsAndOffersTheCoinShop() {
		// 5999 is one coin short of the 6000 a wash costs.
		setCoins(5999);
		Hero hero = GameProgress.units[0];
		int bone = hero.getBonusBone();
		WashScreen wash = new WashScreen(canvas, params("index", "0"));
		// The wash button's centre is (620, 678). State 1 is its cost dialog.
		tap(504 + 116, 638 + 40);
		assertEquals(1, wash.state);
		tap(dialogOk);
		// State 2 is the refusal. Coins and bonus stats are unchanged.
		assertEquals("not enough coins", 2, wash.state);
		assertEquals(5999, GameProgress.getCoins());
		assertEquals(bone, hero.getBonusBone());
		// Confirming the refusal asks for the shop (state 3) on page 2.
		tap(dialogOk);
		Object[] request = pendingRequest();
		assertEquals((byte) 3, request[0]);
		assertEquals("2", ((HashMap) request[1]).get("shopIndex"));
	}

	@Test
	public void washRollIsChargedEvenWhenDiscardedAndEachValueStaysUnderOneHundred() {
		// 12000 covers exactly two washes.
		setCoins(12000);
		Hero hero = GameProgress.units[0];
		int bone = hero.getBonusBone();
		WashScreen wash = new WashScreen(canvas, params("index", "0"));
		tap(504 + 116, 638 + 40);
		tap(dialogOk);
		assertEquals(3, wash.state);
		// 12000 − 6000 = 6000 after one roll.
		assertEquals(6000, GameProgress.getCoins());
		// The rolled values wait in five pending fields until they are kept or discarded.
		for (String f : new String[] {"pendingAttr0", "pendingAttr1", "pendingAttr2", "pendingAttr3", "pendingAttr4"}) {
			int v = ReflectionHelpers.getField(wash, f);
			assertTrue(f + "=" + v, v >= 0 && v < 100);
		}
		tap(900 + 118, 638 + 40); // 放弃 (the exit button in state 3)
		assertEquals(0, wash.state);
		assertEquals(bone, hero.getBonusBone());
		// Discarding the roll does not refund its 6000 coins.
		assertEquals("not refunded", 6000, GameProgress.getCoins());

		// A kept roll: leaving asks the next state to save
		tap(504 + 116, 638 + 40);
		// The second roll costs the last 6000 coins.
		tap(dialogOk);
		tap(359 + 261, 638 + 40); // 保存
		assertEquals(0, wash.state);
		// Leaving after a kept roll puts save = "1" in the next state's parameters.
		tap(900 + 118, 638 + 40);
		assertEquals("1", ((HashMap) pendingRequest()[1]).get("save"));
	}

	// ---- treasure hunt -------------------------------------------------------------------------

	@Test
	public void huntCostsCycleFiveFiveSixThousandAndTheThirdDrawsFromTheFirstTwelve() {
		GameProgress.setTutorialFlag(4, 1);
		TreasurePage page = new TreasurePage(canvas, null);
		// One update applies the page's starting state before openTreasure is called.
		page.update();
		// 16000 pays for three hunts: 16000 − 5000 = 11000, then − 5000 = 6000, then − 6000 = 0.
		setCoins(16000);
		int[] expectedCoins = {11000, 6000, 0};
		for (int hunt = 0; hunt < 3; hunt++) {
			page.openTreasure();
			assertEquals(expectedCoins[hunt], GameProgress.getCoins());
			Item found = ReflectionHelpers.getField(page, "selectedTreasure");
			// The found treasure's id minus 1 gives its table index.
			int index = found.getId() - 1;
			if (hunt < 2) {
				// The first two hunts draw from index 12 upward, and the third from indexes 0 to
				// 11.
				assertTrue("hunt " + hunt + " index " + index, index >= 12);
			} else {
				assertTrue("hunt 3 index " + index, index < 12);
			}
		}
		// Too few for the next (5000): nothing charged, the chest offer instead
		setCoins(4999);
		// The update after openTreasure shows the chest offer, state 7, with nothing charged.
		page.openTreasure();
		page.update();
		assertEquals(7, page.state);
		assertEquals(4999, GameProgress.getCoins());
		tap(dialogOk);
		// Confirming the chest offer asks for shop page 2.
		assertEquals((byte) 3, pendingRequest()[0]);
		assertEquals("2", ((HashMap) pendingRequest()[1]).get("shopIndex"));
	}

	// ---- tavern --------------------------------------------------------------------------------

	@Test
	public void tavernJadeNectarGivesTwoStarsOrMoreAndTenPoints() {
		GameProgress.setTutorialFlag(3, 1);
		TavernView.roles = null;
		TavernView tavern = new TavernView(canvas, null);
		boolean samePair = false;
		// At least 20 draws are made, and up to 300 in all until both picks are the same hero.
		for (int draw = 0; draw < 20 || !samePair && draw < 300; draw++) {
			// One jade nectar (item 5) is given before each draw and set back to state 0.
			setField(5, 1);
			int points = GameProgress.getPoints();
			tavern.setState((byte) 0);
			// The nectar button's centre is (1015, 584).
			tap(818 + 197, 544 + 40); // 琼浆
			assertEquals(2, tavern.state);
			assertEquals(0, GameProgress.getItemCount(5));
			// Each nectar draw adds 10 points and shows the results in state 2.
			assertEquals(points + 10, GameProgress.getPoints());
			for (Hero h : TavernView.roles) {
				// Each drawn hero has a star from 2 to 4.
				assertTrue("star " + h.getStar(), h.getStar() >= 2 && h.getStar() <= 4);
			}
			// Both picks may be one hero: still two Heroes, each with its own star
			if (TavernView.roles[0].getId() == TavernView.roles[1].getId()) {
				samePair = true;
				// Even when both picks are the same hero, they are two separate objects.
				assertFalse(TavernView.roles[0] == TavernView.roles[1]);
			}
		}
		assertTrue("a pair of one hero was drawn", samePair);
	}

	@Test
	public void tavernWithoutTheItemOffersTheShopAndTheFirstDrawIsFree() {
		GameProgress.setTutorialFlag(3, 1);
		setField(4, 0);
		TavernView.roles = null;
		TavernView tavern = new TavernView(canvas, null);
		int points = GameProgress.getPoints();
		// With no monkey wine (item 4), the tap opens the shop offer, state 6, and no points are
		// added.
		tap(818 + 197, 448 + 40); // 猴儿酒, none left
		assertEquals(6, tavern.state);
		assertEquals(points, GameProgress.getPoints());
		tap(dialogOk);
		assertEquals((byte) 3, pendingRequest()[0]);
		// The shop is asked for on page 5.
		assertEquals("5", ((HashMap) pendingRequest()[1]).get("shopIndex"));
		tavern.release(); // the popup's buttons go with the tavern
		assertEquals(0, canvas.touchClips.size());

		// First visit: the draw costs nothing and gives the fixed pair
		canvas.clearTouchClips();
		// Tutorial flag 3 at 0 marks the first visit.
		GameProgress.setTutorialFlag(3, 0);
		TavernView.roles = null;
		TavernView first = new TavernView(canvas, null);
		tap(818 + 197, 448 + 40);
		assertEquals(2, first.state);
		// The free draw uses no monkey wine; the count stays 0.
		assertEquals(0, GameProgress.getItemCount(4));
		GameDataCache.loadRoles();
		// The first-visit pair is fixed: table hero 3 at star 1 and table hero 4 at star 0.
		assertEquals(((Hero) GameDataCache.roleList.elementAt(3)).getId(), TavernView.roles[0].getId());
		assertEquals(1, TavernView.roles[0].getStar());
		assertEquals(((Hero) GameDataCache.roleList.elementAt(4)).getId(), TavernView.roles[1].getId());
		assertEquals(0, TavernView.roles[1].getStar());
	}

	@Test
	public void tavernStatesRegisterTheirOwnButtonsOnly() {
		GameProgress.setTutorialFlag(3, 1);
		setField(4, 1);
		TavernView.roles = null;
		TavernView tavern = new TavernView(canvas, null);
		// The top buttons are registered as soon as the tavern is built.
		Button[] top = ReflectionHelpers.getField(tavern, "topButtons");
		for (Button b : top) {
			assertTrue(canvas.touchClips.contains(b));
		}
		// Drawing replaces the top buttons with the role buttons.
		tap(818 + 197, 448 + 40);
		for (Button b : top) {
			assertFalse(canvas.touchClips.contains(b));
		}
		for (Button b : tavern.roleButtons) {
			assertTrue(canvas.touchClips.contains(b));
		}
		tavern.release();
		// release leaves the touch list empty.
		assertEquals(0, canvas.touchClips.size());
	}

	// ---- recruit -------------------------------------------------------------------------------

	@Test
	public void recruitRefusesTooFewPointsAndChargesForAnOwnedHero() {
		RecruitView recruit = new RecruitView(canvas, null);
		int owned = GameProgress.countUnits();
		// 99 points is one short of the ★3 card's 100.
		setPoints(99);
		tap(360 + 110, 294 + 40);
		tap(dialogOk);
		// The refused purchase returns to idle, with no points spent and no hero added.
		assertEquals(RecruitView.STATE_IDLE, recruit.state);
		assertEquals(99, GameProgress.getPoints());
		assertEquals(owned, GameProgress.countUnits());

		// Page 0 is a hero a fresh save owns: points go, the fuse screen is offered
		setPoints(300);
		// The ★4 card's centre is (1028, 334). 300 − 200 = 100 points remain even though the hero
		// is already owned.
		tap(918 + 110, 294 + 40); // the ★4 card, 200 points
		tap(dialogOk);
		assertEquals(RecruitView.STATE_ERROR_EXISTS, recruit.state);
		assertEquals(100, GameProgress.getPoints());
		assertEquals(owned, GameProgress.countUnits());
		tap(dialogSingle);
		// Confirming the owned-hero message asks for the forge (14).
		assertEquals((byte) 14, pendingRequest()[0]);
	}

	@Test
	public void recruitWithAFullRosterChargesNothingAndItsDialogButtonsWork() {
		// Every empty roster slot is filled with the table's first hero, so the roster is full.
		GameDataCache.loadRoles();
		for (int i = GameProgress.countUnits(); i < GameProgress.units.length; i++) {
			GameProgress.units[i] = (Hero) GameDataCache.roleList.elementAt(0);
		}
		RecruitView recruit = new RecruitView(canvas, null);
		// Five pages on, and the state is then set to idle, so the tap below starts from the idle
		// state.
		for (int i = 0; i < 5; i++) {
			recruit.nextPage();
		}
		recruit.setState(RecruitView.STATE_IDLE);
		setPoints(100);
		tap(360 + 110, 294 + 40);
		tap(dialogOk);
		// A full roster is refused before any points are charged.
		assertEquals(RecruitView.STATE_ERROR_FULL, recruit.state);
		assertEquals(100, GameProgress.getPoints());
		// Cancel returns to idle.
		tap(dialogCancel);
		assertEquals(RecruitView.STATE_IDLE, recruit.state);
		tap(360 + 110, 294 + 40);
		tap(dialogOk);
		tap(dialogOk); // go and fuse
		assertEquals((byte) 14, pendingRequest()[0]);
		// The forge built from the requested parameters opens on hero 0.
		assertEquals("the forge opens on the first hero", 0, new ForgeScreen(canvas, (HashMap) pendingRequest()[1]).heroIndex);
	}

	// ---- shop ----------------------------------------------------------------------------------

	private ShopScene openShop(String index) {
		ShopScene shop = new ShopScene(canvas, params("shopIndex", index));
		// onResume runs the shop's per-frame step and applies its starting state.
		shop.onResume();
		// The billing takes one request at a time: the Activity's init answers first
		waitFor("billing ready", () -> mm.sms.purchasesdk.f.c_2.isInitDone()
				&& !(Boolean) ReflectionHelpers.getStaticField(mm.sms.purchasesdk.f.c_2.class, "locked"));
		return shop;
	}

	private void buySelected(ShopScene shop) {
		tap(340 + 130, 620 + 40); // 购买
		// The shop's per-frame step applies the confirm state that the tap asked for.
		shop.onResume();
		assertEquals(ShopScene.CONFIRM_BUY, shop.state);
		// Confirming sends the purchase to billing.
		tap(dialogOk);
		// the stand-in may answer before the next frame, so PAYING can be passed unseen
		waitFor("billing answer", () -> {
			// The per-frame step is run on each check so that the billing answer can move the shop
			// back to BROWSE.
			shop.onResume();
			return shop.state == ShopScene.BROWSE;
		});
	}

	@Test
	public void shopGrantsAnItemOnlyWhenTheBillingAnswersPaid() {
		// Two peaches to start, so a grant shows as 3.
		setField(3, 2);
		ShopScene shop = openShop("3");
		buySelected(shop);
		assertEquals("refused: nothing granted", 2, GameProgress.getItemCount(3));

		iptv.main.GameHarness.billingPays(true);
		buySelected(shop);
		// The paid answer adds one peach: 2 + 1 = 3.
		assertEquals("paid: one peach", 3, GameProgress.getItemCount(3));

		// Tapping another item selects it; tapping it again asks to buy it
		tap(70 + 390 + 180, 130 + 230 + 100); // 猴儿酒
		// The first tap on item 4 only selects it. The second tap on the same item opens the
		// purchase confirmation.
		shop.onResume();
		assertEquals(4, shop.selectedItem);
		assertEquals(ShopScene.BROWSE, shop.state);
		tap(70 + 390 + 180, 130 + 230 + 100);
		shop.onResume();
		assertEquals(ShopScene.CONFIRM_BUY, shop.state);
	}

	@Test
	public void paidMysteryChestOpensForFiveToSixThousandCoinsAndCountsForItsMission() {
		// Mission 15 is added so the chest's progress can be counted.
		MissionPanel.addMission((byte) 15);
		Task mission = MissionPanel.findMission((byte) 15);
		int progress = mission.getProgress();
		// With coins at 0, the balance afterwards is exactly what the chest gave.
		setCoins(0);
		int chests = GameProgress.getItemCount(2);
		iptv.main.GameHarness.billingPays(true);
		ShopScene shop = openShop("2");
		buySelected(shop);
		int coins = GameProgress.getCoins();
		assertTrue("coins " + coins, coins >= 5000 && coins <= 6000);
		assertEquals(progress + 1, MissionPanel.findMission((byte) 15).getProgress());
		// The chest opens at once, so the chest count stays the same.
		assertEquals("opened at once", chests, GameProgress.getItemCount(2));

		// Fifty rolls each add from 5000 to 6000 coins, and rollRandomCoins returns the amount it
		// added.
		for (int i = 0; i < 50; i++) {
			setCoins(0);
			int c = ShopScene.rollRandomCoins();
			assertEquals(c, GameProgress.getCoins());
			assertTrue(c >= 5000 && c <= 6000);
		}
	}

	@Test
	public void shopGoesBackWhereItCameFrom() {
		ShopScene fromTavern = new ShopScene(canvas, null);
		fromTavern.onResume();
		// Action 4 is back. With no parameters, the shop returns to the city (7).
		fromTavern.handleAction(4);
		assertEquals((byte) 7, pendingRequest()[0]);
		// The treasure screen needs a hero index; without one the hero camp is the way back
		ShopScene fromEquip = new ShopScene(canvas, params("shopIndex", "1", "fromWhere", "16"));
		fromEquip.onResume();
		fromEquip.handleAction(4);
		assertEquals((byte) 10, pendingRequest()[0]);
		// With fromWhere 16 and an index, back goes to the equip screen (16) and passes the index
		// on.
		ShopScene withIndex = new ShopScene(canvas, params("fromWhere", "16", "index", "2"));
		withIndex.onResume();
		withIndex.handleAction(4);
		assertEquals((byte) 16, pendingRequest()[0]);
		assertEquals("2", ((HashMap) pendingRequest()[1]).get("index"));
	}

	// ---- missions ------------------------------------------------------------------------------

	private static Task mission(int id, int rewardType, int count) {
		// The mission's type equals its id, and its level is 0. describeReward finds it by that
		// id.
		Task t = new Task();
		t.setId(id);
		t.setType(id);
		t.setLevel(0);
		t.setRewardType(rewardType);
		t.setRewardCount(count);
		// Inserting the mission at the front puts it in the first row of the list.
		GameProgress.missions.insertElementAt(t, 0);
		return t;
	}

	@Test
	public void missionRewardsGoWhereTheirTypeSays() {
		setField(3, 0);
		// Reward type 3 gives peaches (item 3): 0 + 2 = 2.
		mission(2, 3, 2);
		MissionPanel.describeReward((byte) 2);
		assertEquals("peaches", 2, GameProgress.getItemCount(3));

		setCoins(100);
		// Reward type 6 adds coins: 100 + 500 = 600. Type 7 adds points.
		mission(3, 6, 500);
		MissionPanel.describeReward((byte) 3);
		assertEquals(600, GameProgress.getCoins());

		setPoints(0);
		mission(4, 7, 30);
		MissionPanel.describeReward((byte) 4);
		assertEquals(30, GameProgress.getPoints());

		setField(0, 0);
		setField(1, 0);
		// Reward type 11 gives the count, here 3, to each of items 0 and 1, and the returned text
		// names both items.
		mission(5, 11, 3);
		String text = MissionPanel.describeReward((byte) 5);
		assertEquals(3, GameProgress.getItemCount(0));
		assertEquals(3, GameProgress.getItemCount(1));
		assertTrue(text, text.contains(ShopScene.itemNames[0]) && text.contains(ShopScene.itemNames[1]));

		setCoins(0);
		// Reward type 2 opens a chest worth 5000 to 6000 coins.
		mission(6, 2, 1);
		MissionPanel.describeReward((byte) 6);
		assertTrue(GameProgress.getCoins() >= 5000 && GameProgress.getCoins() <= 6000);
	}

	@Test
	public void heroCampAndHuntSideMissionsPayWhatTheirPopupsPromise() {
		MissionPanel.addMission((byte) 14);
		MissionPanel.addMission((byte) 16);
		int infantry = GameProgress.getSoldierLevel(0);
		int cavalry = GameProgress.getSoldierLevel(1);
		setCoins(0);
		// Together missions 14 and 16 raise infantry and cavalry one level each and pay 500 coins.
		// The test does not check which mission pays which part.
		MissionPanel.describeReward((byte) 14);
		MissionPanel.describeReward((byte) 16);
		assertEquals(infantry + 1, GameProgress.getSoldierLevel(0));
		assertEquals(cavalry + 1, GameProgress.getSoldierLevel(1));
		assertEquals(500, GameProgress.getCoins());
	}

	@Test
	public void missionRewardCanBeClaimedOnlyOnceItsTargetIsReached() {
		GameProgress.setTutorialFlag(6, 1);
		// The list is emptied, so the test mission is the only row.
		GameProgress.missions.removeAllElements();
		Task t = mission(3, 7, 40);
		t.setTargetCount(5);
		// Progress 4 of 5 is one short of the target.
		t.setProgress(4);
		setPoints(0);
		MissionPanel panel = new MissionPanel(canvas);
		// One row fits the list: a drag leaves it at the top
		canvas.onPointerPressed(600, 300);
		// A 50 px upward drag on a list of one row leaves the scroll offset at 0.
		canvas.onPointerDragged(600, 280);
		canvas.onPointerDragged(600, 250);
		// The panel's update runs while the pointer is still down, so it handles the drag before
		// the release.
		panel.update();
		canvas.onPointerReleased(600, 250);
		assertEquals(0, (int) ReflectionHelpers.getField(panel, "scrollOffset"));
		// The reward cell of the first row is at x 116 + 836 + 98 = 1050, y 120 + 55 = 175.
		tap(116 + 836 + 98, 120 + 55);
		// Below its target, the tap opens no reward dialog and pays nothing.
		assertEquals(0, panel.viewState);
		assertEquals(0, GameProgress.getPoints());

		t.setProgress(5);
		tap(116 + 836 + 98, 120 + 55);
		assertEquals(1, panel.viewState);
		// With the target reached, the tap opens the reward dialog (viewState 1) and pays 40
		// points.
		assertEquals(40, GameProgress.getPoints());
		// A one-time mission leaves the list once claimed
		assertFalse(MissionPanel.hasMission((byte) 3));
		// releaseImages also takes the panel's buttons off the touch list.
		panel.releaseImages();
		assertEquals(0, canvas.touchClips.size());
	}

	// ---- swallow and the world map -------------------------------------------------------------

	@Test
	public void swallowNeedsBothSlotsFilled() {
		// Treasures 0 and 1 are owned, so only the empty slots can stop the swallow.
		GameProgress.setTreasureValue(0, 0, 1);
		GameProgress.setTreasureValue(1, 0, 1);
		SwallowScreen swallow = new SwallowScreen(canvas, null);
		// The swallow button's centre is (305, 329).
		tap(189 + 116, 289 + 40); // 吞噬 with empty slots
		assertEquals(0, swallow.state);
		// The second treasure is still owned after the refused swallow.
		assertEquals(1, GameProgress.getTreasureValue(1, 0));
		swallow.release();
		assertEquals(0, canvas.touchClips.size());
	}

	@Test
	public void towerIsLockedUntilEverySiegeIsWonAndTheMapKeepsOnlyItsModesButtons() {
		// Every stage of the first build shows its three battles
		for (int column = 0; column < GameProgress.getStageStateRowLength(0); column++) {
			// Stage state 3 for each column of build 0 shows all three of its battles.
			GameProgress.setStageState(0, column, 3);
		}
		TowerMapScreen map = new TowerMapScreen(canvas, null);
		map.update();
		assertEquals(0, map.state);
		// The tower (build 12) is not listed; its dialog says what opens it
		map.setLastState((byte) 6);
		// update applies the requested state 6. The tower's button stays off the touch list, and
		// its panel is shown instead.
		map.update();
		Button tower = ReflectionHelpers.getField(map, "towerButton");
		assertFalse(canvas.touchClips.contains(tower));
		assertTrue(map.towerPanel.isShown());

		map.setLastState((byte) 0);
		map.update();
		// The build is chosen before state 3, so the stage buttons that state registers belong to
		// build 0.
		map.selectedBuild = 0;
		map.setLastState((byte) 3);
		map.update();
		// The general battle of the build's last stage shows the main mission first (state 8)
		Button[] last = map.stageButtons[map.stageButtons.length - 1];
		// Tapping 10 px inside the last stage's second button hits the general battle.
		tap(last[1].x + 10, last[1].y + 10);
		assertEquals(8, map.state);
		// One update moves state 8 back to 0, and leaving the stage list removes every stage
		// button.
		map.update();
		assertEquals(0, map.state);
		for (Button[] column : map.stageButtons) {
			for (Button b : column) {
				assertFalse(canvas.touchClips.contains(b));
			}
		}
		map.release();
		// Only the guide's own touch area may stay (it shows the build's main mission)
		canvas.removeTouchClip((Button) ReflectionHelpers.getField(canvas.tutorialDialog, "touchArea"));
		assertEquals(0, canvas.touchClips.size());
	}

	private static HashMap params(String... kv) {
		// Arguments come in key, value pairs. An odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		HashMap map = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}
}
