package iptv.io;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import iptv.main.MainMIDlet;

/** A .role sprite's animation: the frames a group shows as updatePosition ticks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpriteActorTest {

	@Test
	public void clampedSlowAnimationHoldsItsLastFrame() {
		// ResourceLoader opens assets through the Activity; it is attached but not started.
		MainMIDlet.current = Robolectric.buildActivity(MainMIDlet.class).get();
		SpriteActor actor = new SpriteActor("gui/tongqian.role", 10);
		FrameSet group = actor.groupList[0];
		// More than two entries, so holding the last one differs from stopping early.
		assertTrue(group.count > 2);
		actor.clampToEnd = true;
		actor.frameShift = 1; // each entry lasts two ticks
		// Reaching the last entry takes 2 × count ticks; running 4 × count checks that it holds
		// there and does not wrap.
		for (int tick = 0; tick < 4 * group.count; tick++) {
			actor.updatePosition(0, 0);
		}
		assertTrue(actor.finished);
		assertSame(group.entries[group.count - 1], actor.currentEntry);
	}
}
