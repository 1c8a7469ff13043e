package unnamed;

public final class SoundSettings {

	public static boolean musicEnabled = GameData.carMode != 3;
	public static boolean effectsEnabled = GameData.carMode != 3;

}
