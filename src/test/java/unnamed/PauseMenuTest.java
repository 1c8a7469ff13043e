/*
 * Starts a race and picks each pause menu row in turn. Row 0 resumes the clock, row 2 opens state
 * 4 and comes back to the open pause menu in state 12, and row 1 rebuilds the scene with its clock
 * at 0. Row 3 quits to state 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest extends GameHarness {

	/** Opens the pause menu and picks its entry at the given row. */
	static void pick(int row) throws Exception {
		press(LEFT_SOFT);
		assertTrue(RaceGame.isPauseMenuOpen);
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void pauseMenuContinuesRestartsShowsHelpAndQuits() throws Exception {
		RaceTest.startRace();
		ticks(20);
		pick(0);
		assertFalse(RaceGame.isPauseMenuOpen);
		int t = RaceGame.raceScene.raceClock;
		ticks(5);
		assertTrue(RaceGame.raceScene.raceClock > t);

		pick(2);
		awaitState(4, 5000);
		press(RIGHT_SOFT);
		awaitState(12, 5000);
		assertTrue(RaceGame.isPauseMenuOpen);
		press(RIGHT_SOFT);

		RaceScene before = RaceGame.raceScene;
		pick(1);
		// As with the menu dialogs, twelve ticks pass before FIRE answers.
		ticks(12);
		press(FIRE);
		awaitState(12, 30000);
		assertTrue(RaceGame.raceScene != before);
		assertEquals(0, RaceGame.raceScene.raceClock);

		ticks(60);
		pick(3);
		ticks(12);
		press(FIRE);
		awaitState(3, 5000);
	}
}
