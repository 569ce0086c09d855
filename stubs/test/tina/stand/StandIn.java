// Stand-in for every remote server the app names: one loopback HTTP + WebSocket server (okhttp's MockWebServer) that routes by path.
package tina.stand;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandIn {
  /** A route answers a request from what it receives. */
  public interface Route { MockResponse handle(RecordedRequest request) throws Exception; }

  private static final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<>());
  /** Every request received, in order. */
  public static final List<RecordedRequest> received = Collections.synchronizedList(new ArrayList<>());
  private static MockWebServer server;

  /** Starts the server once on a free loopback port, registers the routes and points tina.server at it; returns the base URL. */
  public static synchronized String start() {
    if (server == null) {
      try {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
          @Override public MockResponse dispatch(RecordedRequest request) {
            received.add(request);
            Route route = find(request.getPath());
            try {
              return route == null ? new MockResponse().setResponseCode(404) : route.handle(request);
            } catch (Exception e) {
              return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
          }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      // routes of each area
      CoreRoutes.register();
      AuthRoutes.register();
      UpdateRoutes.register();
      AsrRoutes.register();
      MediaRoutes.register();
      ToolRoutes.register();
      ValnoRoRoutes.register();
    }
    String base = "http://127.0.0.1:" + server.getPort();
    System.setProperty("tina.server", base);
    return base;
  }

  /** Adds a route for every path that starts with the prefix (the longest prefix wins). */
  public static void route(String prefix, Route route) { routes.put(prefix, route); }

  static Route find(String path) {
    String best = null;
    synchronized (routes) {
      for (String prefix : routes.keySet()) {
        if (path != null && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
      }
      return best == null ? null : routes.get(best);
    }
  }

  /** The requests received so far whose path starts with the prefix. */
  public static List<RecordedRequest> requests(String prefix) {
    List<RecordedRequest> out = new ArrayList<>();
    synchronized (received) { for (RecordedRequest r : received) if (r.getPath() != null && r.getPath().startsWith(prefix)) out.add(r); }
    return out;
  }
}
