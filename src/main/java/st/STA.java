/*
 * The MIDlet. startApp builds the one GameCanvas, whose thread runs the game, and shows it.
 * Leaving always goes through the game loop: clearing GameCanvas.running ends the loop after
 * its tick, and the loop then calls notifyDestroyed once.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class STA extends MIDlet
{
	// The game screen; RaceScene repaints it while a race loads.
	public static GameCanvas canvas;

	private static STA instance;

	public STA()
	{
		instance = this;
	}

	protected void startApp()
	{
		// startApp runs again after a pause: the canvas is built only once.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	// Quits the game: the loop stops after this tick and destroys the MIDlet. GameCanvas.openUrl
	// may call it up to three times in a row; later calls change nothing.
	public void exitGame()
	{
		GameCanvas.running = false;
	}

	/*
	 * Hands a link (game centre, more games) to the phone. A null url (the application property
	 * is missing) opens nothing and the game goes on. resume tells whether the game goes on
	 * after the link: false when the player was already quitting. The game also ends when the
	 * phone says the MIDlet must exit before it can open the link.
	 */
	public static void openLink(String url, boolean resume)
	{
		if (url == null || instance == null) {
			return;
		}
		boolean quit = !resume;
		try {
			if (instance.platformRequest(url)) {
				quit = true;
			}
		}
		catch (Exception e) {
			// No handler for the link: nothing opens.
		}
		if (quit) {
			instance.exitGame();
		}
	}
}
