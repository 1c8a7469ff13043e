package unnamed;

/** Whether the race HUD shows the nitrogen soft-key badge. */
public final class Input {
	public static boolean softKeysVisible = false;
}
