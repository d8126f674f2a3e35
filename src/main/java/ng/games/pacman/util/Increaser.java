package ng.games.pacman.util;

/**
 * A value that grows with the time fed to it, speed units a second, kept between a minimum and a
 * maximum; with roll set it starts again at the minimum once it passes the maximum.
 */
public class Increaser {

    private int value;

    private int speed;

    private int minimum;

    private int maximum;

    private boolean roll = false;

    /**
     * Milliseconds fed so far times speed, less what increase has already added.
     */
    private long timeUnits = 0;

    public Increaser(int value, int speed, int minimum, int maximum) {
        this.value = value;
        this.speed = speed;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public void shiftTime(int milliseconds) {
        // Uses long so the product cannot overflow int.
        timeUnits += (long) milliseconds * speed;
    }

    /**
     * Adds the whole units the time fed has earned; the rest waits for the next call.
     */
    public void increase() {
        // For example, speed 30 for 50 ms gives 1500 units: the value grows by 1 and 500 units are
        // kept.
        value += (int) (timeUnits / 1000);
        timeUnits %= 1000;
        if (value > maximum) {
            // With roll set, it restarts exactly at the minimum and drops any surplus.
            value = roll ? minimum : maximum;
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setRoll(boolean roll) {
        this.roll = roll;
    }
}
