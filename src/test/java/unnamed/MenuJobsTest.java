/*
 * Drives the menu with the harness's key presses and checks that each job it opens comes back:
 * menu codes 7 and 8 show text long enough to scroll, and code 18 and the offers screen in state
 * 119 each raise a dialog that FIRE dismisses. Hiding the canvas freezes input until LEFT_SOFT.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuJobsTest extends GameHarness {

	@Test
	public void helpAndAboutShowTheirTextAndReturn() throws Exception {
		toMainMenu();
		for (int code = 7; code <= 8; code++) {
			menuTo(code);
			press(FIRE);
			// Code 7 must reach state 4 and code 8 state 5. The two ticks let the text settle
			// before its height is checked.
			awaitState(code == 7 ? 4 : 5, 5000);
			ticks(2);
			assertTrue(DialogBox.contentHeight > 5 * GameCanvas.fontHeight);
			press(DOWN);
			// One DOWN can scroll only when the text is taller than its view, so canScrollUp must
			// match that comparison.
			assertEquals(DialogBox.contentHeight > DialogBox.viewHeight, DialogBox.canScrollUp());
			press(RIGHT_SOFT);
			awaitState(3, 5000);
		}
	}

	@Test
	public void gameCentreWithoutItsLinkGoesOn() throws Exception {
		toMainMenu();
		menuTo(18);
		press(FIRE);
		assertTrue(RaceGame.hasDialog);
		ticks(12);
		press(FIRE);
		ticks(5);
		assertEquals(3, GameCanvas.currentState);
		assertTrue(GameCanvas.running);
	}

	@Test
	public void moreGamesCyclesOffersAndReturns() throws Exception {
		toMainMenu();
		press(RIGHT_SOFT);
		awaitState(119, 5000);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(LEFT);
		press(LEFT_SOFT);
		assertTrue(RaceGame.hasDialog);
		ticks(12);
		press(FIRE);
		ticks(5);
		assertFalse(RaceGame.hasDialog);
		assertEquals(119, GameCanvas.currentState);
		press(RIGHT_SOFT);
		awaitState(3, 5000);
		assertTrue(GameCanvas.running);
	}

	@Test
	public void hidingTheCanvasPausesUntilLeftSoft() throws Exception {
		toMainMenu();
		canvas.hideNotify();
		assertTrue(GameCanvas.paused);
		int frame = GameCanvas.stateFrame;
		press(DOWN);
		// While paused, DOWN must leave the cursor in stateFrame unchanged.
		assertEquals(frame, GameCanvas.stateFrame);
		canvas.showNotify();
		press(LEFT_SOFT);
		assertFalse(GameCanvas.paused);
		press(DOWN);
		assertEquals(frame + 1, GameCanvas.stateFrame);
	}
}
