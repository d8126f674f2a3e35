/*
 * Holds one lazily created set of the game's five sounds and plays them through UniversalSound.
 * Each play call is skipped when sound is off or the sound failed to load. Otherwise it stops the
 * previously started sound if it is still playing, then starts the new one. Title music also has
 * its own flag, so stopTitleMusic and destroy act only when it was actually started.
 */
package ng.games.pacman.media;

public class GameEffects {
	private UniversalSound titleSound;
	private UniversalSound eatDotsSound;
	private UniversalSound bonusSound;
	private UniversalSound levelCompleteSound;
	private UniversalSound playerEatenSound;

	private UniversalSound lastSound = null;

	private boolean isSoundOn = true;

	private static GameEffects instance = null;

	private boolean titleSoundPlaying = false;

	/**
	 * Loads in this order; an exception leaves the failing sound and every later one null, and
	 * playSound then ignores those.
	 */
	private GameEffects() {
		try {
			titleSound = UniversalSound.load("/title", UniversalSound.TYPE_MUSIC);
			eatDotsSound = UniversalSound.load("/eat_dots", UniversalSound.TYPE_SOUND);
			playerEatenSound = UniversalSound.load("/player_is_eaten", UniversalSound.TYPE_SOUND);
			levelCompleteSound = UniversalSound.load("/level_complete", UniversalSound.TYPE_SOUND);
			bonusSound = UniversalSound.load("/bonus", UniversalSound.TYPE_SOUND);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isSoundOn() {
		return isSoundOn;
	}

	public void setSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}

	/**
	 * Created on first call, so the sound files load the first time any caller asks for the
	 * instance.
	 */
	public static GameEffects getInstance() {
		if (instance == null) instance = new GameEffects();
		return instance;
	}

	public void playTitleMusic() {
		// The flag keeps repeated calls from restarting the looping title music; it is set only
		// when the music can play.
		if (!titleSoundPlaying) {
			playSound(titleSound, true, 3);
			titleSoundPlaying = isSoundOn && titleSound != null;
		}
	}

	public void playBonus() {
		playSound(bonusSound, false, 1);
	}

	public void playEatFood() {
		playSound(eatDotsSound, false, 0);
	}

	public void playLevelComplete() {
		playSound(levelCompleteSound, false, 2);
	}

	public void playPlayerEaten() {
		playSound(playerEatenSound, false, 2);
	}

	public void playSound(UniversalSound sound, boolean loop, int priority) {
		if (sound == null)
			return;

		if (isSoundOn) {
			try {
				// Stopping the last started sound first keeps a new effect from overlapping one
				// still playing.
				if (lastSound != null && lastSound.isPlaying())
					lastSound.stop();

				sound.play(loop);
				// Updated only after play returns, so a sound whose play threw is never remembered
				// as the last one.
				lastSound = sound;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void stopTitleMusic() {
		if (titleSoundPlaying) {
			try {
				titleSound.stop();
				// The flag is cleared only if stop did not throw, so a failed stop can be retried.
				titleSoundPlaying = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void vibrate() {
	}

	public void destroy() {
		if (titleSoundPlaying) {
			try {
				titleSound.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			titleSound.deallocate();

			if (eatDotsSound != null)
				eatDotsSound.deallocate();

			if (playerEatenSound != null)
				playerEatenSound.deallocate();

			if (levelCompleteSound != null)
				levelCompleteSound.deallocate();

			if (bonusSound != null)
				bonusSound.deallocate();
		}
	}

	// Turns a hex string into bytes, two digits per byte
	private static byte[] parseOTASoundString(String soundString) {
		String upper = soundString.toUpperCase();
		byte[] result = new byte[upper.length() / 2];

		// Expects an even number of characters; with an odd length, charAt(i + 1) throws on the
		// last pair.
		for (int i = 0; i < upper.length(); i += 2) {
			char lowChar = upper.charAt(i + 1);
			int value;
			if (lowChar >= '0' && lowChar <= '9')
				value = lowChar - '0';
			else
				value = lowChar - 'A' + 10;

			char highChar = upper.charAt(i);
			if (highChar >= '0' && highChar <= '9')
				value += (highChar - '0') * 16;
			else
				value += (highChar - 'A' + 10) * 16;

			// For example "1f" becomes "1F": low digit 'F' gives 15, high digit '1' adds 16,
			// giving 31; characters outside 0-9 and A-F are not rejected.
			result[i / 2] = (byte) value;
		}

		return result;
	}
}
