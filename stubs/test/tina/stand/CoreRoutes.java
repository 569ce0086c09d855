// Stand-in for the core area's servers: Umami's event collector, the feedback endpoint (crash and business-error reports) and the gateway WebSocket that sends tool calls to the device.
package tina.stand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

public final class CoreRoutes {
  /** Umami events posted to /api/send, as {type, payload}. */
  public static final List<JSONObject> umamiEvents = Collections.synchronizedList(new ArrayList<>());
  /** Feedback reports (crashes and business errors) as posted, with the Authorization header under "authorization". */
  public static final List<JSONObject> feedbackReports = Collections.synchronizedList(new ArrayList<>());
  /** Messages the device sent over the gateway WebSocket (answers and pings), in order. */
  public static final List<JSONObject> gatewayMessages = Collections.synchronizedList(new ArrayList<>());
  /** Authorization headers of the gateway WebSocket upgrades, one per connection. */
  public static final List<String> gatewayLogins = Collections.synchronizedList(new ArrayList<>());
  private static final List<WebSocket> sockets = Collections.synchronizedList(new ArrayList<>());

  private CoreRoutes() {}

  static void register() {
    StandIn.route("/api/send", CoreRoutes::umami);
    StandIn.route("/api/v1/feedback/submit", CoreRoutes::feedback);
    StandIn.route("/gateway/emotionmind/api/v1/feedback/submit", CoreRoutes::feedback);
    StandIn.route("/gateway/emotionmind/ws", CoreRoutes::gateway);
  }

  private static MockResponse umami(RecordedRequest request) throws Exception {
    JSONObject event = new JSONObject(request.getBody().readUtf8());
    if (!"event".equals(event.optString("type")) || event.optJSONObject("payload") == null) {
      return new MockResponse().setResponseCode(400).setBody("{\"error\":\"type event with payload expected\"}");
    }
    umamiEvents.add(event);
    return new MockResponse().setBody("{\"stored\":" + umamiEvents.size() + "}");
  }

  private static MockResponse feedback(RecordedRequest request) throws Exception {
    JSONObject report = new JSONObject(request.getBody().readUtf8());
    if (report.optString("content").isEmpty() || report.optString("type").isEmpty()) {
      return new MockResponse().setResponseCode(400).setBody("{\"code\":400,\"message\":\"content and type required\"}");
    }
    report.put("path", request.getPath());
    report.put("authorization", request.getHeader("Authorization"));
    feedbackReports.add(report);
    return new MockResponse().setBody("{\"code\":0,\"id\":" + feedbackReports.size() + "}");
  }

  private static MockResponse gateway(RecordedRequest request) {
    gatewayLogins.add(request.getHeader("Authorization"));
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override public void onOpen(WebSocket webSocket, Response response) { sockets.add(webSocket); }

      @Override public void onMessage(WebSocket webSocket, String text) {
        try {
          JSONObject message = new JSONObject(text);
          gatewayMessages.add(message);
          if ("ping".equals(message.optString("type"))) {
            webSocket.send(new JSONObject().put("cmd_id", message.optString("cmd_id")).put("type", "pong")
                .put("content", message.opt("content")).toString());
          }
        } catch (Exception e) {
          webSocket.close(1003, "JSON expected");
        }
      }

      @Override public void onClosing(WebSocket webSocket, int code, String reason) {
        sockets.remove(webSocket);
        webSocket.close(code, reason);
      }

      @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) { sockets.remove(webSocket); }
    });
  }

  /** Sends a command {cmd_id, type, content} to every connected device; returns how many got it. */
  public static int sendCommand(String cmdId, String type, Object content) throws Exception {
    String message = new JSONObject().put("cmd_id", cmdId).put("type", type).put("content", content).toString();
    List<WebSocket> open;
    synchronized (sockets) { open = new ArrayList<>(sockets); }
    int sent = 0;
    for (WebSocket socket : open) if (socket.send(message)) sent++;
    return sent;
  }

  /** Number of devices connected to the gateway now. */
  public static int connected() { return sockets.size(); }

  /** Closes every gateway connection from the server side. */
  public static void closeGateway() {
    List<WebSocket> open;
    synchronized (sockets) { open = new ArrayList<>(sockets); sockets.clear(); }
    for (WebSocket socket : open) socket.close(1001, "server going away");
  }
}
