package iptv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import iptv.main.MainMIDlet;

/**
 * Each XML table loads through XmlTableLoader from the Android assets, as the game reads it, with
 * the rows the game indexes: soldier types 1..8, heroes by id 1..27, 30 treasures, missions 0..24,
 * and a five-lane layout for every stage the world map can open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmlTablesTest {

	/**
	 * The Activity is static and shared, so each test puts a fresh one in place before any table
	 * is read.
	 */
	@Before
	public void setUp() {
		// ResourceLoader opens assets through the Activity; it is attached but not started.
		MainMIDlet.current = Robolectric.buildActivity(MainMIDlet.class).get();
	}

	@Test
	public void soldierTableHasEveryType() {
		assertTrue(GameDataCache.loadSoldiers());
		// Types 1..5 come from the layouts, 6..8 from the siege team (Battle.spawnTeam).
		assertEquals(8, GameDataCache.soldierList.size());
		for (int type = 1; type <= 8; type++) {
			// Types are 1-based and the list is 0-based, so type 8 sits at element 7.
			StageInfo s = (StageInfo) GameDataCache.soldierList.elementAt(type - 1);
			assertTrue("interval of type " + type, s.getRankValue() > 0);
		}
	}

	@Test
	public void heroTableIsIndexedById() throws Exception {
		assertTrue(GameDataCache.loadRoles());
		assertEquals(27, GameDataCache.roleList.size());
		for (int i = 0; i < 27; i++) {
			Hero h = (Hero) GameDataCache.roleList.elementAt(i);
			// Row i must carry id i + 1, so row 26 is hero 27; one missing or reordered row shifts
			// every later id and fails here.
			assertEquals(i + 1, h.getId());
			assertTrue("race of hero " + (i + 1), h.getRace() >= 1 && h.getRace() <= 3);
		}
	}

	@Test
	public void treasureTableMatchesTheTreasureMatrix() {
		assertTrue(GameDataCache.loadTreasures());
		// The expected count comes from GameProgress rather than a literal, so the table and the
		// treasure matrix cannot drift apart unnoticed.
		assertEquals(GameProgress.getTreasureCount(), GameDataCache.treasureList.size());
		for (int i = 0; i < GameDataCache.treasureList.size(); i++) {
			Item item = (Item) GameDataCache.treasureList.elementAt(i);
			assertEquals(i + 1, item.getId());
			// Quality runs 0..27, both ends included.
			assertTrue(item.getQuality() >= 0 && item.getQuality() <= 27);
		}
	}

	@Test
	public void missionTableHasIdsZeroToTwentyFour() {
		assertTrue(GameDataCache.loadMissions());
		assertEquals(25, GameDataCache.missionList.size());
		for (int i = 0; i < 25; i++) {
			Task t = (Task) GameDataCache.missionList.elementAt(i);
			assertEquals(i, t.getId());
			// Both id and type must equal the row index, so a mission is found by either.
			assertEquals(i, t.getType());
			// Only 21..24 may be daily (MissionPanel.completeMission throws for other level-2 ids).
			assertEquals(i >= 21, t.getLevel() == 2);
			// TaskPanel takes the part after the full-width colon.
			assertTrue(t.getRewardDescription().split("：").length > 1);
			int reward = t.getRewardType();
			// Reward types run 0..11, with 5 excluded.
			assertTrue("reward type " + reward, reward >= 0 && reward <= 11 && reward != 5);
		}
	}

	@Test
	public void everyStageHasFiveEqualLanes() {
		// Every build and stage that stageBossIds lists must have a layout, so the bounds come
		// from that table and not from a literal.
		for (int build = 0; build < GameTables.stageBossIds.length; build++) {
			for (int stage = 0; stage < GameTables.stageBossIds[build].length; stage++) {
				byte[][] layout = XmlTableLoader.loadStageLayout(build, stage);
				assertEquals(5, layout.length);
				// The first lane is checked for columns before the others are compared with it;
				// otherwise five empty lanes would pass as equal.
				assertTrue("columns of " + build + "_" + stage, layout[0].length > 0);
				for (byte[] lane : layout) {
					assertEquals(layout[0].length, lane.length);
					for (byte cell : lane) {
						// Cell values run 0..5, both ends included.
						assertTrue(cell >= 0 && cell <= 5);
					}
				}
			}
		}
	}
}
