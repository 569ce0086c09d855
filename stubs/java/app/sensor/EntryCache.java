// Stand-in for the AMap location SDK's persisted cache.
package app.sensor;

import android.os.Handler;

import core.CacheEntry;

import java.util.LinkedHashMap;

public class EntryCache {
    public boolean enabled;
    public boolean dirty;
    public long maxSize;
    public long maxAge;
    public final LinkedHashMap<String, CacheEntry> records = new LinkedHashMap<>();
    public Object key;
    public Object file;
    public Handler handler;
    public Runnable persistTask;

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxAge() {
        return maxAge;
    }
}
