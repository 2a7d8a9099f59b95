package mm.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle2.RankScreen;

import gameserver.GameServerStandIn;

import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.main.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scores go up through the game's own client (MainCanvas.serverClient, as the battle result
 * screen's upload button does) and its RequestWorker to the server stand-in on 127.0.0.1; the rank
 * screen (state 5) asks for the list and shows what was uploaded, best first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

    private GameServerStandIn server;
    /**
     * This is read when the instance is built, before setUp replaces it, so tearDown can put back
     * the client's normal address.
     */
    private final String defaultUrl = GameServerClient.serverUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so the address is read back through url() rather than fixed.
        server = GameServerStandIn.start(0);
        GameServerClient.serverUrl = server.url();
        GameConfig.networkError = false;
    }

    @After
    public void tearDown() {
        GameHarness.stop();
        server.stop();
        GameServerClient.serverUrl = defaultUrl;
        GameConfig.networkError = false;
    }

    /**
     * Fails if uploadFinished is not set within TIMEOUT_MS, or if the attempt raised the shared
     * network error flag.
     */
    private static void upload(GameServerClient client, int score) {
        client.uploadScore(score);
        assertTrue("upload of " + score + " answered",
                GameHarness.waitUntil(() -> client.uploadFinished, GameHarness.TIMEOUT_MS));
        assertFalse(GameConfig.networkError);
    }

    @Test
    public void uploadedScoresComeBackRanked() {
        GameHarness.launch();
        GameServerClient client = GameHarness.canvas().serverClient;

        // This player: a first upload gets an id, the next goes up under it
        upload(client, 120);
        // The id comes from the server's answer to the first upload, and it is kept so this player
        // can be restored after the others are made.
        String me = client.gameId;
        assertFalse("the server gave the player an id", me.isEmpty());
        upload(client, 300);
        // Two other players (a client without an id is a new player to the server)
        client.gameId = "";
        upload(client, 500);
        String second = client.gameId;
        client.gameId = "";
        upload(client, 50);
        String third = client.gameId;
        // Restoring the first id makes the rank request come from this player, which is whose
        // place and score myRank and myScore report.
        client.gameId = me;

        GameHarness.goTo(5, null);
        assertTrue("rank list arrived",
                GameHarness.waitUntil(() -> client.ranks != null, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        GameHarness.shot("leaderboard");

        // There are three rows for four uploads, because 120 and 300 both went up under the first
        // id and that player appears once.
        assertEquals(3, client.ranks.length);
        String[] ids = new String[3];
        String[] scores = new String[3];
        for (int i = 0; i < 3; i++) {
            // Column 0 holds the place as text ("1" to "3"), column 2 the player id and column 3
            // the score.
            assertEquals(String.valueOf(i + 1), client.ranks[i][0]);
            ids[i] = client.ranks[i][2];
            scores[i] = client.ranks[i][3];
        }
        // Best first: 500 from the second player, then 300 (this player's best of 120 and 300),
        // then 50.
        assertArrayEquals(new String[] { second, me, third }, ids);
        assertArrayEquals(new String[] { "500", "300", "50" }, scores);
        assertEquals("my place", "2", client.myRank);
        // This is the player's best, 300, not the first upload of 120.
        assertEquals("my best score", "300", client.myScore);
        assertFalse("spinner off", GameConfig.spinnerActive);
    }

    @Test
    public void xmlStringIsTheDocumentTheServerGets() throws Exception {
        XmlRequest request = new XmlRequest(server.url() + "game");
        request.addParam("action", "upload");
        request.addParam("score", "120");
        // The text form must match the bytes the request would send, decoded as UTF-8.
        assertEquals(new String(request.toBytes(), "utf-8"), request.toXmlString());
    }

    /** The rank screen once its list has come (or failed to). */
    private static RankScreen rankScreen() {
        GameProgress.setTutorialFlag(7, 1); // not the first visit (no guide)
        GameHarness.goTo(5, null);
        // Waiting on the spinner, not on client.ranks, lets this return both when the list arrived
        // and when the request failed.
        assertTrue(GameHarness.waitUntil(() -> !GameConfig.spinnerActive, GameHarness.TIMEOUT_MS));
        GameHarness.waitFrames(2);
        // rankScreen is a private field of the canvas, so it is read by reflection to check the
        // pager.
        return ReflectionHelpers.getField(GameHarness.canvas(), "rankScreen");
    }

    @Test
    public void eightRanksAreOnePage() {
        GameHarness.launch();
        GameServerClient client = GameHarness.canvas().serverClient;
        for (int i = 0; i < 8; i++) {
            client.gameId = ""; // a new player each time
            // Scores 100 to 107, each from a new player because gameId is cleared first.
            upload(client, 100 + i);
        }
        RankScreen ranks = rankScreen();
        assertEquals(8, client.ranks.length);
        assertEquals("the pager shows 1 / 1", 0, ranks.pageCount);
        // A point inside the pager's next button; with a single page, the offset must stay at 0.
        GameHarness.tap(452 + 74, 638 + 40); // next
        assertEquals(0, ranks.pageOffset);
    }

    @Test
    public void uploadWithoutServerIsANetworkError() {
        GameHarness.launch();
        GameServerClient client = GameHarness.canvas().serverClient;
        // With the server stopped, the client's connection fails and the upload takes the network
        // error path.
        server.stop();

        client.uploadScore(100);
        assertTrue("network error flag",
                GameHarness.waitUntil(() -> GameConfig.networkError, GameHarness.TIMEOUT_MS));
        // On failure uploadFinished stays false; only the error flag is raised.
        assertFalse(client.uploadFinished);
        assertFalse("spinner off", GameConfig.spinnerActive);
        assertEquals("no ranks: the pager shows 1 / 1", 0, rankScreen().pageCount);
    }
}
