package iptv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.battle2.MissionPanel;
import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.main.GameHarness;
import iptv.main.MainCanvas;

/**
 * The tutorial guide (MainCanvas.tutorialDialog), as the screens start it on their first
 * visit: the text is typed out over frames, a tap shows the whole page and the next one goes on,
 * and a step brings up the teaching hand or the task panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypewriterDialogTest {
	/** Frames a page ignores taps, plus one. */
	private static final int PAUSE = 6;

	/** Save values these tests set, put back after each: the statics outlive a test. */
	private int slot0, slot1, slot4, tip13, tip15, tip17, firstBattle, build1Battle;

	@Before
	public void keepProgress() {
		slot0 = GameProgress.getTutorialFlag(0);
		slot1 = GameProgress.getTutorialFlag(1);
		slot4 = GameProgress.getTutorialFlag(4);
		tip13 = GameProgress.getTipFlag(0);
		tip15 = GameProgress.getTipFlag(2);
		tip17 = GameProgress.getTipFlag(4);
		firstBattle = GameProgress.getStageStar(0, 0, 0);
		build1Battle = GameProgress.getStageStar(1, 0, 0);
	}

	@After
	public void tearDown() {
		// The game stops before the flags are put back, so a running game cannot change them
		// afterwards.
		GameHarness.stop();
		GameProgress.setTutorialFlag(0, slot0);
		GameProgress.setTutorialFlag(1, slot1);
		GameProgress.setTutorialFlag(4, slot4);
		GameProgress.setTipFlag(0, tip13);
		GameProgress.setTipFlag(2, tip15);
		GameProgress.setTipFlag(4, tip17);
		GameProgress.setStageStar(0, 0, 0, firstBattle);
		GameProgress.setStageStar(1, 0, 0, build1Battle);
	}

	private static MainCanvas start() {
		GameHarness.launch();
		// A launch that never reaches state -5 fails here, before the canvas is used.
		assertTrue(GameHarness.waitForState(-5, GameHarness.TIMEOUT_MS));
		return GameHarness.canvas();
	}

	/** Taps until the guide closes: each page needs a tap to show it whole and one to go on. */
	private static void tapThrough(TypewriterDialog guide) {
		// The cap of 20 taps stops a guide that never closes from hanging the test; the assert
		// below then fails. Each tap waits PAUSE frames, because a page ignores early taps.
		for (int i = 0; i < 20 && guide.isShowing(); i++) {
			GameHarness.waitFrames(PAUSE);
			GameHarness.tap(640, 300);
		}
		assertFalse(guide.isShowing());
	}

	@Test
	public void cityGuideTypesOutAdvancesOnTapsAndLeadsToTheFirstBattle() {
		// Guide flag 0 at 0 and no star on the first stage make this a new game's city.
		GameProgress.setTutorialFlag(0, 0);
		GameProgress.setStageStar(0, 0, 0, 0);
		MainCanvas canvas = start();
		GameHarness.goTo(7, null);
		TypewriterDialog guide = canvas.tutorialDialog;
		assertTrue("a new game's city starts the guide", guide.isShowing());

		String first = guide.fullText;
		int shown = guide.visibleChars;
		// Three frames type some of the page but not all of it.
		GameHarness.waitFrames(3);
		assertTrue("typed out over frames", guide.visibleChars > shown);
		assertTrue(guide.visibleChars < first.length());

		// Taps in a page's first frames are ignored, so those frames are waited out.
		GameHarness.waitFrames(PAUSE);
		GameHarness.tap(640, 300);
		// A page shown whole counts fullText.length() + 1 visible chars.
		assertEquals("a tap shows the whole page", first.length() + 1, guide.visibleChars);
		// No wait is needed before this tap: only a page's first frames ignore taps.
		GameHarness.tap(640, 300);
		assertNotEquals("the next tap goes on", first, guide.fullText);
		assertEquals("the city stays, its taps held back", 7, canvas.screenState);

		// The last page: show it whole, then go on, which ends the step
		GameHarness.waitFrames(PAUSE);
		GameHarness.tap(640, 300);
		GameHarness.tap(640, 300);
		assertTrue("the guide's first battle", GameHarness.waitForState(1, GameHarness.TIMEOUT_MS));
		assertTrue("the battle's own step", guide.isShowing());
		assertTrue(guide.fullText.contains("出兵"));
		// Flag 0 is still 0 once the battle starts, because only the closing step sets it.
		assertEquals(0, GameProgress.getTutorialFlag(0));
	}

	@Test
	public void closingStepAfterTheFirstBattleEndsTheGuide() {
		GameProgress.setTutorialFlag(0, 0);
		// A star on the first stage means the first battle is won, so the city opens the closing
		// step.
		GameProgress.setStageStar(0, 0, 0, 1);
		MainCanvas canvas = start();
		GameHarness.goTo(7, null);
		assertTrue(canvas.tutorialDialog.isShowing());
		tapThrough(canvas.tutorialDialog);
		assertEquals(1, GameProgress.getTutorialFlag(0));
		// Two frames later, the closing step has not left the city.
		GameHarness.waitFrames(2);
		assertEquals(7, canvas.screenState);
	}

	@Test
	public void treasureHuntStepPointsTheTeachingHandOnItsFirstPage() {
		// The main guide is done (flag 0 at 1) and the hunt's step is unseen (flag 4 at 0).
		GameProgress.setTutorialFlag(0, 1);
		GameProgress.setTutorialFlag(4, 0);
		MainCanvas canvas = start();
		GameHarness.goTo(8, null);
		TypewriterDialog guide = canvas.tutorialDialog;
		assertTrue(guide.isShowing());
		assertTrue(canvas.teachHand.isVisible());

		GameHarness.waitFrames(PAUSE);
		GameHarness.tap(640, 300);
		GameHarness.tap(640, 300);
		// Going on from the first page hides the hand.
		assertFalse("the hand goes with its page", canvas.teachHand.isVisible());
		tapThrough(guide);
		assertEquals("shown once", 1, GameProgress.getTutorialFlag(4));
		assertTrue("it ends on the hunt's side mission", GameHarness.waitUntil(() -> MissionPanel.hasMission((byte) 16),
				GameHarness.TIMEOUT_MS));
	}

	@Test
	public void firstVisitsOfTheUpgradeBarracksAndShopBringTheirSideMissions() {
		GameProgress.setTutorialFlag(0, 1);
		GameProgress.setTutorialFlag(1, 0);
		GameProgress.setTipFlag(0, 0);
		GameProgress.setTipFlag(2, 0);
		MainCanvas canvas = start();
		GameHarness.goTo(10, new HashMap());
		tapThrough(canvas.tutorialDialog);
		assertTrue("the upgrade's guide ends on its side mission", GameHarness.waitUntil(
				() -> MissionPanel.hasMission((byte) 14), GameHarness.TIMEOUT_MS));

		GameHarness.goTo(9, null);
		assertTrue(canvas.tutorialDialog.isShowing());
		// Mission 13 is already there while the guide shows, unlike 14, which comes only when its
		// guide ends.
		assertTrue(MissionPanel.hasMission((byte) 13));
		tapThrough(canvas.tutorialDialog);
		// Entering state 3 adds mission 15 and sets tip flag 2.
		GameHarness.goTo(3, null);
		assertTrue(MissionPanel.hasMission((byte) 15));
		assertEquals("each tip shows once", 1, GameProgress.getTipFlag(2));
	}

	@Test
	public void sideMissionTipShowsTheTaskPanelAndOneTapClosesIt() {
		GameProgress.setTutorialFlag(0, 1);
		GameProgress.setTipFlag(4, 0);
		GameProgress.setStageStar(1, 0, 0, 1);
		MainCanvas canvas = start();
		GameHarness.goTo(13, null);
		TypewriterDialog guide = canvas.tutorialDialog;
		assertTrue(guide.isShowing());
		// The task panel is whole at once, so there is nothing to type out.
		assertTrue("the panel needs no typing", guide.prompt.isComplete());
		assertTrue(MissionPanel.hasMission((byte) 17));
		// The flag is set when the tip shows, not when it closes.
		assertEquals("the tip shows once", 1, GameProgress.getTipFlag(4));

		GameHarness.waitFrames(PAUSE);
		// One tap closes this tip, where a typed page needs two.
		GameHarness.tap(640, 300);
		assertFalse(guide.isShowing());
	}

	@Test
	public void openingStagesMissionPanelDraws() {
		start();
		// Mission 0 is removed afterwards only if this test added it, so one that was already
		// there stays.
		boolean had = MissionPanel.hasMission((byte) 0);
		MissionPanel.addMission((byte) 0);
		TaskPanel panel = new TaskPanel();
		panel.loadStageInfo(-1); // the opening stage: stage 0, mission 0
		panel.show(2);
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		try {
			panel.draw(new Graphics(new Canvas(bitmap), new Paint()));
		} finally {
			if (!had) {
				MissionPanel.removeMission(MissionPanel.findMission((byte) 0));
			}
		}
		// A new bitmap is all 0, so any back drawn there makes the pixel differ.
		assertNotEquals("the panel's back", 0, bitmap.getPixel(640, 360));
	}
}
