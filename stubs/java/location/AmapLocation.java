// Stand-in for the AMap location SDK's result type under the name the SDK fragments use: an alias of amap.AmapLocation.
package location;

public class AmapLocation extends amap.AmapLocation {
    public AmapLocation(String provider) {
        super(provider);
    }
}
