/*
 * Base sound type whose own methods do nothing; load picks NokiaSound for TYPE_SOUND and
 * MediaAPISound for any other type, then loads the named file, passing any exception to the
 * caller.
 */
package ng.games.pacman.media;

public class UniversalSound {
	public static final int TYPE_SOUND = 0;
	public static final int TYPE_MUSIC = 1;

	protected UniversalSound() {

	}

	protected void loadFromFile(String fileName) throws Exception {

	}

	public static UniversalSound load(String fileName, int type) throws Exception {
		UniversalSound result = null;

		if (type == TYPE_SOUND)
			result = new NokiaSound();
		else
			result = new MediaAPISound();

		result.loadFromFile(fileName);

		return result;
	}

	public void play(boolean loop) {

	}

	public boolean isPlaying() {
		return false;
	}

	public void stop() {

	}

	public void deallocate() {
	}
}
