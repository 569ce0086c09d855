// Stand-in for the AMap location SDK's options (AMapLocationClientOption): the fields the app sets.
package amap;

public class LocationOption {
    public boolean needAddress = true;
    public boolean onceLocation;
    public boolean onceLocationLatest;
    public long interval = 2000;
    public long httpTimeOut = 30000;
    public int locationMode;
}
