// Stand-in for the AMap location SDK's key holder.
package app.sensor;

public final class ConfigHolder {
    public static String configKey;
    public static String configName;
}
