// Stand-in for Google Play services' GoogleApiManager (workers by API key).
package api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiManager {
    public final Map<ApiKey, Worker> connections = new ConcurrentHashMap<>();
}
