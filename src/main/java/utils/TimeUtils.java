/*
 * Static clock access; the value jumps if the device clock is changed.
 */
package utils;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The wall clock in milliseconds.
     */
    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
