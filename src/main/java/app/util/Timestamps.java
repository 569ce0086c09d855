/*
 * Holds a zero constant and two millisecond timestamps, both read from the clock when the class
 * first initializes.
 */
package app.util;

public abstract class Timestamps {
    public static final int NONE;
    public static long initialBindStartMillis;
    public static long launchMillis;

    static {
        NONE = 0;
        initialBindStartMillis = System.currentTimeMillis();
        launchMillis = System.currentTimeMillis();
    }
}
