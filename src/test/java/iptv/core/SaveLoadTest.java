package iptv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import iptv.graphics.GraphicsUtils;
import iptv.main.MainMIDlet;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Progress is saved to SharedPreferences through the codec and loaded back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
public class SaveLoadTest {

    private SharedPreferences prefs;

    @Before
    public void startGame() {
        // The Activity builds MainCanvas, which loads the save (a fresh game here); no render loop
        MainMIDlet activity = Robolectric.buildActivity(MainMIDlet.class).setup().get();
        prefs = activity.getSharedPreferences("mjxyrms", 0);
    }

    @Test
    public void progressComesBackAfterSaveAndLoad() {
        assertNotNull("a fresh game has heroes", GameProgress.units[0]);
        int coins = GameProgress.getCoins();
        GameProgress.addGold(1234);
        GameProgress.setTutorialFlag(3, 7);
        GameProgress.setStageState(2, 0, 1);
        GameProgress.units[0].setLevel(5);
        GameProgress.saveState();
        String saved = GameProgress.encodeState();

        String stored = prefs.getString("mjxy", "none");
        assertNotEquals("none", stored);
        assertFalse("the save is not plain text", stored.contains(";"));
        assertTrue("the save is ASCII", stored.matches("\\p{ASCII}+"));

        // Play on without saving, then load: the saved progress comes back
        GameProgress.addGold(-1000);
        GameProgress.setTutorialFlag(3, 0);
        GameProgress.units[0].setLevel(1);
        GameProgress.loadSavedState();

        assertEquals(saved, GameProgress.encodeState());
        assertEquals(coins + 1234, GameProgress.getCoins());
        assertEquals(7, GameProgress.getTutorialFlag(3));
        assertEquals(1, GameProgress.getStageState(2, 0));
        assertEquals(5, GameProgress.units[0].getLevel());
    }

    @Test
    public void damagedSaveStartsAFreshGameAndIsReplaced() {
        prefs.edit().putString("mjxy", "%%% not a save %%%").commit();
        GameProgress.loadSavedState();

        assertNotNull(GameProgress.units[0]);
        String stored = prefs.getString("mjxy", "none");
        assertEquals("the fresh game was saved", GameProgress.encodeState(), GraphicsUtils.decodeText(stored));
    }

    @Test
    public void codecRoundTripsOddText() {
        StringBuilder random = new StringBuilder();
        Random rnd = new Random(21);
        for (int i = 0; i < 5000; i++) {
            random.append((char) rnd.nextInt(0xD7FF));
        }
        String[] samples = {"", "a", "none", "金币;5554,#!\n\t\u0000", "\uD83D\uDE00 emoji", random.toString()};
        for (String text : samples) {
            String coded = GraphicsUtils.encodeText(text);
            assertTrue("ASCII only: " + coded, coded.matches("\\p{ASCII}*"));
            assertEquals(text, GraphicsUtils.decodeText(coded));
        }
        assertNotEquals("coded text differs from the plain text", "none", GraphicsUtils.encodeText("none"));
    }
}
