/*
 * Checks that menu code 9 leads to state 119, and that RIGHT_SOFT there stops the game loop and
 * then ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import st.STA;

public class QuitTest extends GameHarness {

	@Test
	public void quitGoesThroughMoreGamesAndEndsTheMidlet() throws Exception {
		toMainMenu();
		menuTo(9);
		press(FIRE);
		awaitState(119, 5000);
		canvas.keyPressed(RIGHT_SOFT);
		// Both polling loops share this one deadline, so together they wait at most five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (GameCanvas.running && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(GameCanvas.running);
		// The loop's notifyDestroyed hands the emulator back to its launcher.
		while (MIDletBridge.getCurrentMIDlet() instanceof STA && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof STA);
	}
}
