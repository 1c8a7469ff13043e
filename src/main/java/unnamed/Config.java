package unnamed;

/**
 * Game switches. The purchase SMS goes through the gateway's own request unless sendingEnabled or
 * paused is set; itemsEnabled lets keys 2 and 8 fire items; collisionsEnabled lets cars bump.
 */
public final class Config {
	public static boolean sendingEnabled = false;
	public static boolean paused = false;
	public static boolean itemsEnabled = false;
	public static boolean collisionsEnabled = true;
}
