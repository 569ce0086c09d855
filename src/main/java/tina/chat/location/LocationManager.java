/*
 * Keeps the device's city in a private preferences cache and refreshes it in the background. Reads
 * go through getLocationString, which returns whatever is cached at once and starts a worker
 * thread running a kind 1 LocationRunnable when the entry is empty or more than an hour old. That
 * thread checks location permissions. With them, it posts a kind 0 runnable to the main looper,
 * which makes a one-shot AMap request. Without them, or when AMap fails, it queries ipinfo over
 * HTTP. Each successful result is written by updateCache with its source and a timestamp, so a
 * later read sees it.
 */
package tina.chat.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import permission.PermissionRequest;
import amap.AmapClient;
import amap.AmapLocation;
import amap.LocationListener;
import amap.LocationOption;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LocationManager {
    /**
     * These three keys hold the city, the source tag and the write time in milliseconds, and
     * updateCache writes all three in one edit.
     */
    private static final String PREF_NAME = "tina_location_cache";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TS = "ts";
    private static final String KEY_SOURCE = "source";

    private static final String TAG = "LocationManager";

    /**
     * Process-wide single instance, created lazily under the class lock in getInstance.
     */
    private static LocationManager instance;
    private Context context;

    public static class LocationResult {
        public String location; // 例: "北京"
        public String source;   // amap / ipinfo
        public boolean success;
        public String error;
    }

    private LocationManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // whatever Activity or Service the first caller passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    // Entry points used by LocationRunnable
    public static void invokeAMapFetch(LocationManager manager) {
        // Reached from a kind 0 runnable, which fetchAMapAndUpdateCache posts to the main looper.
        manager.startAMapLocation();
    }

    public static void invokeCacheRefresh(LocationManager manager) {
        // Reached from a kind 1 runnable on the worker thread started by
        // refreshLocationCacheAsync.
        manager.runCacheRefresh();
    }

    /**
     * 获取定位结果：直接返回缓存；缓存为空或已过期时异步刷新缓存。
     */
    public LocationResult getLocationString() {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String value = sp.getString(KEY_VALUE, "");
            String source = sp.getString(KEY_SOURCE, "");
            long ts = sp.getLong(KEY_TS, 0L);
            long now = System.currentTimeMillis();
            // A zero timestamp means nothing was ever written, so age becomes Long.MAX_VALUE and
            // the entry can never count as fresh.
            long age = ts > 0 ? (now - ts) : Long.MAX_VALUE;

            boolean hasLocation = value != null && !value.isEmpty();
            // Example: an entry written 90 minutes ago has an age of 5,400,000 ms, above the
            // 3,600,000 ms limit, so the cached city is still returned but a refresh starts.
            boolean fresh = hasLocation && age <= 60L * 60L * 1000L; // 不超过1小时即认为足够新

            LocationResult result = new LocationResult();
            result.success = true; // 永远立即返回
            result.location = hasLocation ? value : ""; // 命中缓存用缓存，否则返回空字符串
            result.source = hasLocation ? (source != null ? source : "") : "";

            // 启动异步刷新，确保下次获取到最新结果
            if (!hasLocation || !fresh) {
                // The refresh does not block this call, so a caller that gets an empty location
                // sees the new city only on a later call. Each stale read starts its own thread,
                // so several refreshes can run at once if reads come in before one finishes.
                refreshLocationCacheAsync();
            }

            return result;
        } catch (Throwable e) {
            // Any failure while reading preferences comes back as success=false with the exception
            // message instead of being thrown.
            Log.e(TAG, "getLocationString error", e);
            LocationResult result = new LocationResult();
            result.success = false;
            result.error = e.getMessage();
            return result;
        }
    }

    /**
     * 主动后台刷新定位缓存。优先AMap，无权限则降级为ipinfo。
     */
    public void refreshLocationCacheAsync() {
        // Kind 1 makes the runnable call runCacheRefresh on this new thread, which keeps the
        // permission check and network I/O off the caller's thread.
        new Thread(new LocationRunnable(this, 1)).start();
    }

    private void runCacheRefresh() {
        try {
            // The result of this permission check picks the source: AMap when granted, otherwise
            // ipinfo directly on this thread.
            boolean hasPermission = PermissionRequest.hasPermissions(context,
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION");
            if (hasPermission) {
                fetchAMapAndUpdateCache();
            } else {
                fetchIpInfoAndUpdateCache();
            }
        } catch (Throwable t) {
            Log.w(TAG,"refreshLocationCacheAsync error", t);
        }
    }

    private void fetchAMapAndUpdateCache() {
        // Privacy consent is set before any AMap client is built. A failure here is only logged,
        // and the location request is still posted.
        try {
            // 隐私合规
            AmapClient.updatePrivacyShow(context.getApplicationContext());
            AmapClient.updatePrivacyAgree(context.getApplicationContext());
        } catch (Throwable t) {
            Log.w(TAG,"AMap privacy setup failed", t);
        }

        // 在主线程注册定位监听
        new Handler(Looper.getMainLooper()).post(new LocationRunnable(this, 0));
    }

    private void startAMapLocation() {
        // The one-element array makes the client reachable from the catch block, so it can be
        // released if construction succeeded but a later step threw.
        AmapClient[] clientHolder = new AmapClient[1];
        try {
            AmapClient client = new AmapClient(context.getApplicationContext());
            clientHolder[0] = client;
            LocationOption option = new LocationOption();
            option.needAddress = true;
            // The options ask for one fix with address data and a 20-second HTTP timeout. The
            // listener below relies on the single fix, because it releases the client after its
            // first callback.
            option.onceLocation = true;
            option.onceLocationLatest = false;
            option.httpTimeOut = 20000L;
            option.locationMode = 3;
            client.setLocationOption(option);
            client.setLocationListener(new LocationListener() {
                @Override
                public void onLocationChanged(AmapLocation location) {
                    try {
                        // Only errorCode 0 counts as success. A null location or any other code
                        // runs the ipinfo query synchronously inside this callback.
                        if (location != null && location.errorCode == 0) {
                            String city = location.city;
                            // A null city is stored as an empty string, which getLocationString
                            // treats as no location.
                            updateCache(city == null ? "" : city, "amap");
                        } else {
                            Log.w(TAG, "AMap failed, fallback to ipinfo: "
                                    + (location != null ? location.getErrorInfo() : "null"));
                            fetchIpInfoAndUpdateCache();
                        }
                    } finally {
                        // 单次定位结束后释放客户端
                        try {
                            client.stopLocation();
                            client.onDestroy();
                        } catch (Throwable ignore) {}
                    }
                }
            });
            client.startLocation();
        } catch (Throwable t) {
            // An error anywhere while creating, configuring or starting the client releases
            // whatever was created and switches to ipinfo.
            Log.e(TAG, "AMap init error", t);
            try {
                AmapClient created = clientHolder[0];
                if (created != null) {
                    created.stopLocation();
                    clientHolder[0].onDestroy();
                }
            } catch (Throwable ignore) {}
            fetchIpInfoAndUpdateCache();
        }
    }

    private void fetchIpInfoAndUpdateCache() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(tina.chat.ServerSetting.url("https://ipinfo.io/json"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The ten-second connect and read limits bound how long the refresh thread can block
            // here.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            int code = conn.getResponseCode();
            // Only HTTP 200 is parsed. Any other status is logged and leaves the cache untouched,
            // so the next read starts another refresh.
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // The body lines are joined and parsed as one JSON object; a missing "city" field
                // yields an empty string.
                JSONObject obj = new JSONObject(sb.toString());
                String city = obj.optString("city", "");
                updateCache(city != null ? city : "", "ipinfo");
            } else {
                Log.w(TAG,"ipinfo http error: " + code);
            }
        } catch (Throwable t) {
            Log.e(TAG, "ipinfo error", t);
        } finally {
            if (conn != null) {
                // The connection is disconnected on every path, including failures.
                try { conn.disconnect(); } catch (Throwable ignore) {}
            }
        }
    }

    private void updateCache(String location, String source) {
        // Null is turned into an empty string, so the stored value is never null.
        if (location == null) {
            location = "";
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The city, source and timestamp go in one apply(), so they change together. An empty
            // city still gets a current timestamp, but getLocationString treats it as missing and
            // refreshes again.
            sp.edit()
                    .putString(KEY_VALUE, location)
                    .putString(KEY_SOURCE, source != null ? source : "")
                    .putLong(KEY_TS, System.currentTimeMillis())
                    .apply();
            Log.d(TAG, "定位缓存已更新: " + location + " (" + source + ")");
        } catch (Throwable t) {
            Log.w(TAG,"updateCache failed", t);
        }
    }
}
