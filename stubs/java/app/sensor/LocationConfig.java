// Stand-in for the AMap location SDK's service switch.
package app.sensor;

public final class LocationConfig {
    public static boolean serviceUnavailable;
}
