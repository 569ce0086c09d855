// Stand-in for the AMap location SDK's network locator.
package app.sensor;

public class NetworkLocator extends GpsLocator {
}
