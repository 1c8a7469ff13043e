/*
 * Keeps one shared Player for game music: a numbered resource is read fully into memory, wrapped
 * in a player of the format its first byte names, and driven to PREFETCHED with busy waits.
 * playMusic filters requests by volume and RaceGame.soundMode, reloads only when the id changes,
 * then starts playback; stopMusic brings the player back to PREFETCHED.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	private static Player player;
	/**
	 * Id of the last requested track; it stays -1 until one is requested, so startSound does
	 * nothing before then.
	 */
	private static int currentMusic;
	/**
	 * Indexed directly by track id: -1 loops indefinitely (ids 1–9), 1 plays once (id 0 and ids
	 * 10–17).
	 */
	private static int[] loopCounts;
	private static int volume;

	public static void loadDefault() {
		loadMusic(2);
	}

	public static final void loadMusic(int newMusic) {
		System.out.println("_newMusic = " + newMusic);
		if (player != null) {
			// The old player is released and the code spins until its state is REALIZED or lower,
			// then closes it and spins until CLOSED, before a new one is built.
			player.deallocate();
			while (player.getState() > Player.REALIZED);
			player.close();
			while (player.getState() != Player.CLOSED);
			player = null;
			System.gc();
		}

		String musicPath = "/" + newMusic + ".b";
		try {
			InputStream is = GameCanvas.midlet.getClass().getResourceAsStream(musicPath);
			// first byte selects the audio format
			int type = is.read();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = is.read(); b != -1; b = is.read()) {
				out.write(b);
			}
			byte[] data = out.toByteArray();
			is.close();

			is = new ByteArrayInputStream(data);
			switch (type) {
				case 0:
					player = Manager.createPlayer(is, "audio/x-wav");
					break;
				case 1:
					player = Manager.createPlayer(is, "audio/midi");
					break;
				case 2:
					player = Manager.createPlayer(is, "audio/amr");
					break;
				case 3:
					player = Manager.createPlayer(is, "audio/mpeg");
					break;
			}
			is.close();
			player.realize();
			while (player.getState() != Player.REALIZED);
			player.prefetch();
			while (player.getState() != Player.PREFETCHED);

			player.setLoopCount(loopCounts[newMusic]);
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume * 25);

			System.gc();
		} catch (Exception e) {
		}
	}

	public static final void playMusic(int musicId) {
		// Check xem có cho play không
		if (volume == 0) {
			return;
		}

		// Bit 1 of soundMode permits ids below 10 and bit 2 permits ids 10 and above; soundMode 2
		// blocks id 3 but lets id 12 through.
		if ((RaceGame.soundMode & 1) == 0) {
			if (musicId < 10) {
				return;
			}
		}
		if ((RaceGame.soundMode & 2) == 0) {
			if (musicId >= 10) {
				return;
			}
		}

		if (musicId != currentMusic) {
			if (player != null && player.getState() == Player.STARTED) {
				stopMusic();
			}
			loadMusic(musicId);
			currentMusic = musicId;
		}

		// The level 20 × RaceGame.musicLevel replaces the one loadMusic set from volume; any
		// exception here, including one from a player left null by a failed load, is ignored.
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(20 * RaceGame.musicLevel);
			player.start();
		} catch (Exception e) {
		}
	}

	/** Starts the last loaded music again. */
	public static final void startSound() {
		if (currentMusic >= 0) {
			playMusic(currentMusic);
		}
	}

	public static final void stopMusic() {
		if (player == null) {
			return;
		}
		if (player.getState() != Player.STARTED) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
		}
		while (player.getState() != Player.PREFETCHED);
	}

	public static final void reset() {
		RaceGame.refreshState();
	}

	static {
		player = null;
		currentMusic = -1;
		loopCounts = new int[]{1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1};
		volume = 2;
	}
}
