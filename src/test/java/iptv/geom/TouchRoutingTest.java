package iptv.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;

/**
 * Every screen's buttons are Button areas in MainCanvas's touch list: a tap reaches the listener of
 * the topmost area that holds it, only where it is released, and not once the area is removed.
 * The Oscillator the logo and loading screens pulse with stays between 0 and 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
public class TouchRoutingTest {
	private MainCanvas canvas;

	/** Counts the releases it is handed. */
	static class Counter implements TouchHandler {
		int releases;

		public boolean onPress(int x, int y) {
			return true;
		}

		public boolean onRelease(int x, int y) {
			releases++;
			return true;
		}

		public boolean onDrag(int x, int y) {
			return true;
		}
	}

	@Before
	public void setUp() {
		Robolectric.buildActivity(MainMIDlet.class).setup();
		canvas = MainCanvas.getInstance();
		// The canvas is a singleton that outlives tests and screens, so areas left by either are
		// cleared first.
		canvas.clearTouchClips();
	}

	private void tap(int x, int y) {
		canvas.onPointerPressed(x, y);
		canvas.onPointerReleased(x, y);
	}

	@Test
	public void tapGoesToTopmostAreaHoldingIt() {
		Counter below = new Counter();
		Counter above = new Counter();
		// The two areas are x 100..300 and x 250..450, both at y 100..180, and they overlap
		// between x 250 and 300.
		canvas.addTouchClip(new Button(100, 100, 200, 80, below));
		canvas.addTouchClip(new Button(new Area(250, 100, 200, 80), above));

		tap(270, 140); // in both: the one added last is on top
		assertEquals(0, below.releases);
		assertEquals(1, above.releases);

		tap(120, 140); // only in the lower one
		assertEquals(1, below.releases);

		// y 181 is one past the bottom edge at 180, and x 99 is one short of the left edge at 100.
		tap(300, 181); // right under both
		tap(99, 140); // left of both
		assertEquals(1, below.releases);
		assertEquals(1, above.releases);
	}

	@Test
	public void releaseCountsOnlyInsideAndRemovedAreaIsDead() {
		Counter counter = new Counter();
		Button button = new Button(100, 100, 200, 80, counter);
		canvas.addTouchClip(button);

		canvas.onPointerPressed(150, 140);
		// The pointer leaves the area while it is still pressed.
		canvas.onPointerMoved(500, 500);
		canvas.onPointerMoved(150, 140); // back in: hovered again, so the release counts
		canvas.onPointerReleased(150, 140);
		assertEquals(1, counter.releases);

		canvas.onPointerPressed(150, 140);
		canvas.onPointerMoved(500, 500);
		// A press inside is not enough: a release outside the area is not counted.
		canvas.onPointerReleased(500, 500);
		assertEquals(1, counter.releases);

		canvas.removeTouchClip(button);
		// Once removed, the area gets nothing, even for a full tap inside it.
		tap(150, 140);
		assertEquals(1, counter.releases);
	}

	@Test
	public void oscillatorTurnsAtItsEnds() {
		// The value starts at 0 and steps by 45. 90 + 45 would pass 100, so it stops at 100 and
		// turns; 10 - 45 stops at 0 and turns again.
		Oscillator oscillator = new Oscillator((byte) 45);
		int[] expected = { 45, 90, 100, 55, 10, 0, 45 };
		for (int value : expected) {
			oscillator.advance();
			assertEquals(value, oscillator.getValue());
		}
	}
}
