// Stand-in for the AMap location SDK's cache order (most hits, then latest use, first).
package core;

import app.sensor.EntryCache;

import java.util.Comparator;

public final class EntryComparator implements Comparator<String> {
    public final int kind;
    public final EntryCache cache;

    public EntryComparator(int kind, EntryCache cache) {
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public int compare(String a, String b) {
        CacheEntry x = cache.records.get(a);
        CacheEntry y = cache.records.get(b);
        if (x.hitCount != y.hitCount) return Integer.compare(y.hitCount, x.hitCount);
        return Long.compare(y.lastUsed, x.lastUsed);
    }
}
