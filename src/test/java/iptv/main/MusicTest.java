package iptv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sound.SoundPlayer;

import iptv.core.GameConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The background track follows the screen (title and city 0, stage map 1), and the sound
 * switch (GameConfig.soundOn, flipped by the city's sound building and the battle's sound
 * button) stops the music and keeps tracks from starting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

    @Before
    public void setUp() {
        // soundOn is static and outlives a test, so each test starts with sound on.
        GameConfig.soundOn = true;
    }

    @After
    public void tearDown() {
        GameHarness.stop();
        // Restored after stop, so later tests start with sound on.
        GameConfig.soundOn = true;
    }

    @Test
    public void trackFollowsTheScreen() {
        GameHarness.launch();
        SoundPlayer music = GameHarness.canvas().musicPlayer;

        // 7 is the city and 13 the stage map; the city shares track 0 with the title.
        GameHarness.goTo(7, null);
        assertEquals("city plays the title track", 0, music.getCurrentIndex());
        assertTrue(music.player.isPlaying());

        GameHarness.goTo(13, null);
        assertEquals("stage map track", 1, music.getCurrentIndex());
        assertTrue(music.player.isPlaying());

        GameHarness.goTo(7, null);
        assertEquals("back in the city", 0, music.getCurrentIndex());
        assertTrue(music.player.isPlaying());
    }

    @Test
    public void soundSwitchStopsMusicAndKeepsItOff() {
        GameHarness.launch();
        SoundPlayer music = GameHarness.canvas().musicPlayer;
        GameHarness.goTo(7, null);
        assertTrue(music.player.isPlaying());

        // Off, as the city's sound building does it
        GameConfig.soundOn = false;
        // Both steps are used: the flag keeps new tracks from starting, and stopPlayback ends the
        // current one.
        music.stopPlayback();
        assertFalse(music.player.isPlaying());
        GameHarness.goTo(13, null);
        // The index stays at the city's 0, which shows that the map's track 1 was never taken up.
        assertEquals("no track starts while off", 0, music.getCurrentIndex());
        assertFalse(music.player.isPlaying());

        // On again: the index is reset so the same track may start
        GameConfig.soundOn = true;
        music.setCurrentIndex(-1);
        music.play(1);
        assertEquals(1, music.getCurrentIndex());
        assertTrue(music.player.isPlaying());
    }
}
