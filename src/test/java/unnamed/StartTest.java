/*
 * Checks that the game starts on the main menu with the cursor at 0, that UP and DOWN wrap it
 * across menuOrder, that key '8' moves it down, and that both record stores exist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest extends GameHarness {

	@Test
	public void startsToTheMainMenuWhoseCursorWraps() throws Exception {
		toMainMenu();
		assertEquals(0, GameCanvas.stateFrame);
		press(UP);
		assertEquals(RaceGame.menuOrder.length - 1, GameCanvas.stateFrame);
		press(DOWN);
		assertEquals(0, GameCanvas.stateFrame);
		press('8');
		assertEquals(1, GameCanvas.stateFrame);
		assertNotNull(RecordStore.openRecordStore("kardingQQ_v1", false));
		assertNotNull(RecordStore.openRecordStore("Dola_Car", false));
	}
}
