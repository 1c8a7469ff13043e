package unnamed;

/** Whether the '*' and '#' item keys work during a race. */
public final class InputState {
	public static boolean enabled = true;
}
