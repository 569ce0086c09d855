// Stand-in for the AMap location SDK's version code.
package app.sensor;

public final class ApsVersion {
    public static int code;
}
