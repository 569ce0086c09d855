// Stand-in for the AMap location SDK's client (AMapLocationClient): one fix from Android's LocationManager, reverse-geocoded with android.location.Geocoder.
package amap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AmapClient {
    private static boolean privacyShown, privacyAgreed;
    private static Geocoder geocoder;
    private final Context context;
    /** Results come back on the creating thread's looper, or the main looper if it has none. */
    private final Handler handler;
    private LocationOption option = new LocationOption();
    private LocationListener listener;
    private CancellationSignal pending;

    public AmapClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("请先调用隐私合规接口 updatePrivacyShow/updatePrivacyAgree");
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The context is ignored and the flag is simply set, whereas the AMap SDK's privacy calls also
     * take booleans saying whether the policy was shown or agreed.
     */
    public static void updatePrivacyShow(Context context) { privacyShown = true; }

    public static void updatePrivacyAgree(Context context) { privacyAgreed = true; }

    public void setLocationOption(LocationOption option) { this.option = option; }

    public void setLocationListener(LocationListener listener) { this.listener = listener; }

    /**
     * Gives one result per call and ignores onceLocation, interval and locationMode, unlike the
     * AMap client, which keeps locating at the interval unless onceLocation is set.
     */
    public void startLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(failure(12, "缺少定位权限"));
            return;
        }
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                deliver(located(last));
                return;
            }
        }
        String provider = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
        if (!lm.isProviderEnabled(provider)) {
            deliver(failure(13, "定位服务未开启，无法获取定位"));
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        pending = signal;
        Runnable timeout = () -> { if (!signal.isCanceled()) { signal.cancel(); deliver(failure(13, "定位超时")); } };
        handler.postDelayed(timeout, option.httpTimeOut > 0 ? option.httpTimeOut : 30000);
        lm.getCurrentLocation(provider, signal, handler::post, fix -> {
            if (signal.isCanceled()) return;
            handler.removeCallbacks(timeout);
            deliver(fix == null ? failure(13, "未获取到定位结果") : located(fix));
        });
    }

    public void stopLocation() {
        if (pending != null) pending.cancel();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AmapLocation located(Location fix) {
        AmapLocation loc = new AmapLocation(fix);
        if (option.needAddress) {
            try {
                List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    loc.province = a.getAdminArea();
                    loc.city = a.getLocality();
                    loc.district = a.getSubLocality();
                    loc.street = a.getThoroughfare();
                    loc.streetNum = a.getSubThoroughfare();
                    loc.country = a.getCountryName();
                    loc.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                return failure(4, "逆地理编码失败: " + e.getMessage());
            }
        }
        return loc;
    }

    /** One geocoder for the process, as the SDK keeps one reverse-geocoding service. */
    private static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext());
        return geocoder;
    }

    private static AmapLocation failure(int code, String info) {
        AmapLocation loc = new AmapLocation("lbs");
        loc.errorCode = code;
        loc.errorInfo = info;
        return loc;
    }

    private void deliver(AmapLocation loc) {
        handler.post(() -> { if (listener != null) listener.onLocationChanged(loc); });
    }
}
