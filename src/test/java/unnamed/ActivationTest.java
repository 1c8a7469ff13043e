/*
 * Drives the booted game from the main menu into the activation dialog and sends the purchase SMS,
 * which fails under the emulator. It then checks that the game stays unactivated both in memory
 * and in the saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivationTest extends GameHarness {

	@Test
	public void activationSmsFailsUnderTheEmulatorAndTheGameStaysUnactivated() throws Exception {
		toMainMenu();
		// One race already finished in this trial (RaceTest checks that a race raises it).
		RaceGame.smsSentTotal = 1;
		press(FIRE);
		awaitState(15, 5000);
		press(FIRE);
		awaitState(11, 5000);
		press(FIRE);
		assertEquals(11, GameCanvas.currentState);
		assertEquals(0, RaceGame.pendingCode);
		assertEquals(6, DialogBox.kind);
		ticks(12);
		// Scrolls the dialog text at most 30 times, so a dialog that never reports its end cannot
		// hang the test, before the left soft key is pressed.
		for (int i = 0; i < 30 && !DialogBox.atEnd; i++) {
			press(DOWN);
		}
		press(LEFT_SOFT);
		long end = System.currentTimeMillis() + 10000;
		// The send result takes game ticks to arrive, so ticks are polled for up to ten seconds
		// until pendingCode becomes 3.
		while (RaceGame.pendingCode != 3 && System.currentTimeMillis() < end) {
			ticks(1);
		}
		assertEquals(3, RaceGame.pendingCode);
		assertTrue(DialogBox.wrappedLines[0].startsWith("短信发送失败"));
		ticks(12);
		press(LEFT_SOFT);
		assertEquals(0, RaceGame.pendingCode);
		ticks(12);
		press(RIGHT_SOFT);
		assertFalse(RaceGame.hasDialog);
		assertEquals(11, GameCanvas.currentState);
		assertFalse(RaceGame.isActivated);
		// Reloads the record store, so the last check reads what was saved rather than the
		// in-memory flag.
		GameCanvas.loadRecord();
		assertEquals(0, GameCanvas.readPackedValue(1, 0));
	}
}
