// Stand-in for the AMap location SDK's listener under the name the SDK fragments use: an alias of amap.LocationListener.
package location;

public interface LocationListener extends amap.LocationListener {
}
