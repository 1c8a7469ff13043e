/*
 * Both flags start true unless RaceGame.gameMode is 3 at class initialisation.
 */
package unnamed;

public final class SoundSettings {

	public static boolean musicEnabled = RaceGame.gameMode != 3;
	public static boolean effectsEnabled = RaceGame.gameMode != 3;

}
