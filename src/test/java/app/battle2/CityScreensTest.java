package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;
import operator.CarrierDetector;

/**
 * The city hub (state 7) and the pages it leads to (help, about, announcement,
 * charge): played through MainCanvas with taps on the screens' own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityScreensTest {
	private MainCanvas canvas;

	@Before
	public void setUp() {
		GameHarness.launch();
		canvas = GameHarness.canvas();
		ScreenFixture.newGame(1000);
		CityScreen.scrollX = 0; // the left end of the city (the scroll is kept across visits)
		GameHarness.goTo(7, null);
	}

	@After
	public void tearDown() {
		GameHarness.stop();
	}

	private CityScreen city() {
		return canvas.cityScreen;
	}

	@Test
	public void scrollsThenOpensTheBarracks() {
		assertEquals(0, CityScreen.scrollX);
		// Dragging 800 px to the left scrolls the city 800 px to the right.
		GameHarness.drag(1100, 450, 300, 450);
		GameHarness.waitFrames(2);
		assertEquals(800, CityScreen.scrollX);
		// Past the right end the scroll stops at the far layer's width less the screen (2560 - 1280)
		GameHarness.drag(1100, 450, 100, 450);
		GameHarness.waitFrames(2);
		assertEquals(1280, CityScreen.scrollX);

		// The barracks building stands at world x 2081
		GameHarness.tap(2081 - 1280, 300);
		ScreenFixture.expectState(9);
		GameHarness.shot("city_barracks");
	}

	@Test
	public void flyingSpriteDropsFiftyCoins() {
		Object pet = ReflectionHelpers.getField(city(), "roleLayer");
		// Its wait is random; start the flight now
		ReflectionHelpers.setField(pet, "posX", 400);
		ReflectionHelpers.setField(pet, "state", (byte) 1);
		GameHarness.waitFrames(3);
		Button sprite = ReflectionHelpers.getField(pet, "controller");
		// It flies 8 px a frame to the right: aim at its front, and again if the tap came late
		for (int i = 0; i < 5 && ReflectionHelpers.<Byte>getField(pet, "state") == 1; i++) {
			GameHarness.tap(sprite.x + sprite.width - 8, sprite.centerY());
		}
		assertEquals(2, ReflectionHelpers.<Byte>getField(pet, "state").intValue()); // caught: its skill plays
		// The coin flies to the counter and is credited on arrival
		assertTrue(GameHarness.waitUntil(() -> GameProgress.getCoins() == 1050, GameHarness.TIMEOUT_MS));
		assertTrue(city().popups.isEmpty());
	}

	@Test
	public void frogTogglesTheSound() {
		GameHarness.drag(1100, 450, 100, 450); // to the right end, where the frog is at world x 1804
		GameHarness.waitFrames(2);
		boolean before = GameConfig.soundOn;
		// After the drag the scroll is 1280, so the frog is tapped at screen x 524.
		GameHarness.tap(1804 - CityScreen.scrollX, 500);
		GameHarness.waitFrames(2);
		assertEquals(!before, GameConfig.soundOn);
		GameHarness.tap(1804 - CityScreen.scrollX, 500);
		GameHarness.waitFrames(2);
		assertEquals(before, GameConfig.soundOn);
		assertEquals(7, canvas.screenState);
	}

	@Test
	public void giftPanelGrantsEachStepOnceThenGoes() {
		assertTrue(TreasureScreen.isAvailable());
		// The gift button (city/anniu_5.role) at world (559, 598)
		GameHarness.tap(559, 598);
		GameHarness.waitFrames(2);
		assertEquals(4, city().screenState);
		GameHarness.shot("city_gift");
		// The claim button is the two-button dialog's confirm spot.
		GameHarness.tap(498, 542); // claim
		GameHarness.waitFrames(2);
		assertEquals(0, city().screenState);
		assertEquals(1000 + TreasureScreen.GIFT_COINS, GameProgress.getCoins());
		assertEquals(TreasureScreen.GIFT_PEACHES, GameProgress.getItemCount(3));
		assertEquals(1, GameProgress.getBonus());

		// The second step; closing it grants nothing
		GameHarness.tap(559, 598);
		GameHarness.waitFrames(2);
		assertEquals(4, city().screenState);
		// The back key closes the panel. The bonus count below shows that nothing was granted.
		GameHarness.key(4);
		GameHarness.waitFrames(2);
		assertEquals(0, city().screenState);
		assertEquals(1, GameProgress.getBonus());
		GameHarness.tap(559, 598);
		GameHarness.waitFrames(2);
		GameHarness.tap(498, 542);
		GameHarness.waitFrames(2);
		assertEquals(2, GameProgress.getBonus());
		assertEquals(1000 + 2 * TreasureScreen.GIFT_COINS, GameProgress.getCoins());

		// After the last step the button is gone
		assertFalse(TreasureScreen.isAvailable());
		GameHarness.tap(559, 598);
		GameHarness.waitFrames(2);
		assertEquals(0, city().screenState);
		assertEquals(2, GameProgress.getBonus());
	}

	@Test
	public void exitDialogCancelsCleanlyThenExits() {
		GameHarness.key(4);
		GameHarness.waitFrames(2);
		assertEquals(2, city().screenState);
		Button confirm = ReflectionHelpers.getField(city(), "confirmButton");
		assertTrue(ScreenFixture.live(confirm));
		GameHarness.shot("city_exit_dialog");

		// The exit dialog's cancel button.
		GameHarness.tap(1120, 680); // cancel
		GameHarness.waitFrames(2);
		assertEquals(0, city().screenState);
		// The dialog's confirm button went with the dialog: a tap there no longer quits
		assertFalse(ScreenFixture.live(confirm));
		// A tap where the confirm button stood; the activity not finishing shows the button is
		// gone.
		GameHarness.tap(780, 700);
		GameHarness.waitFrames(2);
		assertFalse(GameHarness.activity().isFinishing());

		GameHarness.key(4);
		GameHarness.waitFrames(2);
		// Confirm: the game stops its frame loop at once, so the tap goes straight to the touch list
		canvas.onPointerPressed(880, 680);
		canvas.onPointerReleased(880, 680);
		assertTrue(GameHarness.waitUntil(() -> GameHarness.activity().isFinishing(), GameHarness.TIMEOUT_MS));
	}

	@Test
	public void webButtonOpensThePageAndNoExitDialog() {
		// operatorType is static and outlives the test, so it is put back in the finally block.
		int operator = CarrierDetector.operatorType;
		CarrierDetector.operatorType = 2; // the operator whose third button opens a web page
		try {
			// The same button that opens the about page in aboutPagesLeadBackToTheCity.
			GameHarness.tap(295 + 60, 20 + 60);
			GameHarness.waitFrames(2);
			// Robolectric records the started intent. Screen state 0 means the exit dialog (state
			// 2) did not open.
			assertEquals("android.intent.action.VIEW", shadowOf(GameHarness.activity()).getNextStartedActivity().getAction());
			assertEquals(0, city().screenState);
		} finally {
			CarrierDetector.operatorType = operator;
		}
	}

	@Test
	public void helpPagesTurnAndLeadBack() {
		GameHarness.tap(155 + 60, 20 + 60); // the city's help button
		ScreenFixture.expectState(2);
		HelpScreen help = ReflectionHelpers.getField(canvas, "helpScreen");
		assertEquals(0, ReflectionHelpers.<Integer>getField(help, "pageIndex").intValue());
		// Next is at (452, 638), and +74/+40 aims at its middle. Two taps go from page 0 to page
		// 2.
		GameHarness.tap(452 + 74, 638 + 40); // next
		GameHarness.tap(452 + 74, 638 + 40);
		assertEquals(2, ReflectionHelpers.<Integer>getField(help, "pageIndex").intValue());
		GameHarness.tap(190 + 74, 638 + 40); // previous
		assertEquals(1, ReflectionHelpers.<Integer>getField(help, "pageIndex").intValue());
		GameHarness.waitFrames(1);
		GameHarness.shot("help_page2");
		GameHarness.tap(976 + 106, 635 + 40); // back
		ScreenFixture.expectState(7);
		assertEquals(0, city().screenState);
	}

	@Test
	public void aboutPagesLeadBackToTheCity() {
		GameHarness.tap(295 + 60, 20 + 60); // the city's third menu button: the about page
		ScreenFixture.expectState(23);
		GameHarness.shot("about2");
		GameHarness.tap(976 + 106, 635 + 40);
		ScreenFixture.expectState(7);

		// State 22 is entered directly, and back leads to the city.
		GameHarness.goTo(22, new HashMap());
		GameHarness.shot("about");
		GameHarness.key(4);
		ScreenFixture.expectState(7);
	}

	@Test
	public void announcementAndChargePagesShow() {
		GameHarness.goTo(4, new HashMap());
		GameHarness.shot("announcement");

		// The city is entered first, so the charge page's back has state 7 to return to.
		GameHarness.goTo(7, null);
		GameHarness.goTo(6, new HashMap());
		GameHarness.shot("charge");
		// Back returns to the state it came from
		GameHarness.key(4);
		ScreenFixture.expectState(7);
	}
}
