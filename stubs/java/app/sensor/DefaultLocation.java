// Stand-in for the AMap location SDK's default (failed) location.
package app.sensor;

public class DefaultLocation extends location.AmapLocation {
    public DefaultLocation() {
        super("");
    }
}
