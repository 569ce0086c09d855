// Stand-in for the AMap location SDK's option value.
package app.sensor;

public final class ApsConfig {
    public static String optionValue;
}
