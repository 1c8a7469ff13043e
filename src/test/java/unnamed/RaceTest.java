/*
 * Plays a full four-car race from the main menu. It checks that the player's finish time lands in
 * the best-time table, in the Dola_Car record and under the track select cursor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest extends GameHarness {

	/** Main menu, character and track select, then waits for the countdown to end. */
	static void startRace() throws Exception {
		toMainMenu();
		press(FIRE);
		awaitState(15, 5000);
		press(FIRE);
		awaitState(11, 5000);
		press(FIRE);
		awaitState(12, 30000);
		// The countdown is polled one tick at a time until raceStarted turns true or thirty
		// seconds pass.
		long end = System.currentTimeMillis() + 30000;
		while (!RaceGame.raceScene.raceStarted && System.currentTimeMillis() < end) {
			ticks(1);
		}
		assertTrue(RaceGame.raceScene.raceStarted);
	}

	@Test
	public void raceRunsToTheRankingAndKeepsTheBestTime() throws Exception {
		startRace();
		RaceScene scene = RaceGame.raceScene;
		Car player = scene.cars[RaceGame.raceIndex];
		assertEquals(4, scene.carCount);
		long end = System.currentTimeMillis() + 240000;
		while (RaceGame.phase != 5 && System.currentTimeMillis() < end) {
			ticks(10);
		}
		assertEquals(5, RaceGame.phase);
		assertTrue(player.finished);
		assertEquals(2, player.lap);
		// Holding FIRE for three ticks moves past the ranking, so the scene is marked finished.
		hold(FIRE, 3);
		assertTrue(scene.finished);
		int time = player.finishTime;
		assertEquals(time, RaceGame.bestTimes[0][0]);
		assertEquals(1, RaceGame.smsSentTotal);
		press(RIGHT_SOFT);
		awaitState(15, 5000);
		byte[] stored = GameCanvas.readRecordStore("Dola_Car");
		assertEquals(time, GameCanvas.readInt(stored, 0));
		// Beside the time at offset 0, the record keeps a second int at offset 4.
		assertEquals(119980, GameCanvas.readInt(stored, 4));
		press(FIRE);
		awaitState(11, 5000);
		// On the track select screen in state 11, stateFrame picks the best-time column.
		assertEquals(time, RaceGame.bestTimes[0][GameCanvas.stateFrame]);
	}
}
