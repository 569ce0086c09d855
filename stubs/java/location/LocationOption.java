// Stand-in for the AMap location SDK's options under the name the SDK fragments use: amap.LocationOption plus the network switch they read.
package location;

public class LocationOption extends amap.LocationOption {
    public boolean networkLocationEnabled;
}
