package unnamed;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator's headless mode inside the test JVM (one boot per JVM:
 * surefire forks a new JVM for each test class) and drives the game canvas with key presses.
 */
public abstract class GameHarness {
	public static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	protected static GameCanvas canvas;

	protected static void boot() throws Exception {
		if (canvas != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device", "device/device.xml", "st.STA" });
		long end = System.currentTimeMillis() + 20000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Displayable d = MIDletBridge.getMIDletAccess() == null ? null
					: MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
			if (d instanceof GameCanvas) {
				canvas = (GameCanvas) d;
			}
			Thread.sleep(50);
		}
		if (canvas == null) {
			throw new AssertionError("the MIDlet did not show its canvas");
		}
	}

	/** Presses and releases a key, waiting two game ticks after each. */
	protected static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		ticks(2);
		canvas.keyReleased(keyCode);
		ticks(2);
	}

	/** Keeps a key down for n ticks. */
	protected static void hold(int keyCode, int n) throws Exception {
		canvas.keyPressed(keyCode);
		ticks(n);
		canvas.keyReleased(keyCode);
		ticks(2);
	}

	/** Waits for n game ticks to pass. */
	protected static void ticks(int n) throws Exception {
		int start = GameCanvas.tickCount;
		long end = System.currentTimeMillis() + 10000L + n * 200L;
		while (GameCanvas.tickCount - start < n && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** Waits until the game is in the given state, pressing nothing. */
	protected static void awaitState(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (GameCanvas.currentState != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (GameCanvas.currentState != state) {
			throw new AssertionError("state " + GameCanvas.currentState + " instead of " + state);
		}
	}

	/** Boots and goes on from the logo and the title to the main menu. */
	protected static void toMainMenu() throws Exception {
		if (canvas == null) {
			boot();
			awaitState(16, 30000);
			press('5');
		}
		awaitState(3, 5000);
		ticks(14);
	}

	/** Moves the main menu cursor to the entry with the given menu code. */
	protected static void menuTo(int code) throws Exception {
		while (RaceGame.menuOrder[GameCanvas.stateFrame] != code) {
			press(DOWN);
		}
	}
}
