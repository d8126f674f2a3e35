/*
 * Plays MIDI music through the MIDP media API. The player field is set only by loadFromFile, so
 * play, isPlaying, stop and deallocate all need it to have run first.
 */
package ng.games.pacman.media;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music played through the MIDP media API, read from a ".mid" resource.
 */
public class MediaAPISound extends UniversalSound {

	private Player player;

	protected void loadFromFile(String fileName) throws Exception {
		InputStream is = getClass().getResourceAsStream(fileName + ".mid");
		player = Manager.createPlayer(is, "audio/midi");
		player.realize();
	}

	public void play(boolean loop) {
		try {
			// -1 repeats forever
			player.setLoopCount((loop) ? -1 : 1);
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isPlaying() {
		return player.getState() == Player.STARTED;
	}

	public void stop() {
		try {
			player.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deallocate() {
		// A closed player cannot be started again, so a new loadFromFile is needed after this.
		player.close();
	}
}
