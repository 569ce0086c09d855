// Stand-in for the AMap location SDK's listener (AMapLocationListener).
package amap;

public interface LocationListener {
    void onLocationChanged(AmapLocation location);
}
