// Stand-in for the AMap location SDK's event statistics.
package app.sensor;

public final class Reporter {
    public static void reportEvent(Object context, int code) {
    }
}
