// Stand-in for the AMap location SDK's cache entry.
package core;

public class CacheEntry {
    public long lastUsed;
    public Object value;
    public int hitCount;
}
