package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound device, which no registry serves and this machine has no
 * audio line for. It makes no sound: it only keeps the playing state, which ends by itself once a
 * finite number of plays of the WAV data has had its time.
 */
public class Sound {
    public static final int FORMAT_WAV = 5;

    public static final int SOUND_PLAYING = 0;

    public static final int SOUND_STOPPED = 1;

    private final long durationMillis;

    private long playingUntil;

    public Sound(byte[] data, int type) {
        // WAV header: the byte rate is the little-endian int at offset 28, the data follows a
        // 44 byte header.
        int byteRate = data.length < 44 ? 0 : (data[28] & 0xFF) | (data[29] & 0xFF) << 8
                | (data[30] & 0xFF) << 16 | (data[31] & 0xFF) << 24;
        durationMillis = byteRate <= 0 ? 0 : (data.length - 44) * 1000L / byteRate;
    }

    /**
     * Gain is ignored in this stub, unlike Nokia's Sound, which sets the volume.
     */
    public void setGain(int gain) {
    }

    /**
     * 0 repeats until stopped, any other count plays the data that many times.
     */
    public void play(int loops) {
        playingUntil = loops == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + durationMillis * loops;
    }

    public int getState() {
        return System.currentTimeMillis() < playingUntil ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void stop() {
        playingUntil = 0;
    }

    public void release() {
        stop();
    }
}
