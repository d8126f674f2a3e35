/*
 * Plays a sound through the Nokia Sound API. Its ".nwv" resource holds a 4-byte big-endian length
 * followed by that many bytes of WAV data, which become a Sound set to gain 255.
 */
package ng.games.pacman.media;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

public class NokiaSound extends UniversalSound {

	private Sound content;

	protected void loadFromFile(String fileName) throws Exception {
		DataInputStream dis = null;

		try {
			// A missing resource gives a null stream; readInt then fails, and content is left
			// unset.
			dis = new DataInputStream(getClass().getResourceAsStream(fileName + ".nwv"));

			int soundLength = dis.readInt();
			byte[] rawData = new byte[soundLength];

			for (int i = 0; i < soundLength; ++i) {
				rawData[i] = dis.readByte();
			}

			content = new Sound(rawData, Sound.FORMAT_WAV);
			content.setGain(255);
		} finally {
			if (dis != null)
				dis.close();
		}
	}

	public void play(boolean loop) {
		// 0 repeats forever, 1 plays once
		content.play((loop) ? 0 : 1);
	}

	public boolean isPlaying() {
		return content.getState() == Sound.SOUND_PLAYING;
	}

	public void stop() {
		content.stop();
	}

	public void deallocate() {
		content.release();
	}
}
