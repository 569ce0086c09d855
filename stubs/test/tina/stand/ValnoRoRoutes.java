// Stand-in for the ValnoRo analytics servers: the SDK config service and the event gateway.
package tina.stand;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ValnoRoRoutes {
  static final String CONFIG_PATH = "/openApi/trackShipmaster/v1/sdkConfigInfo/fetchConfig";
  static final String REPORT_PATH = "/api/oceantunnel/v1/td/cdlt";
  /** Config requests as posted. */
  public static final List<JSONObject> configRequests = Collections.synchronizedList(new ArrayList<>());
  /** Every event the gateway accepted, in the order received. */
  public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

  private ValnoRoRoutes() {}

  static void register() {
    StandIn.route(CONFIG_PATH, ValnoRoRoutes::config);
    StandIn.route(REPORT_PATH, ValnoRoRoutes::report);
  }

  /** Answers the SDK's config request: the report URL on this server, for the app that asks, and the flush encryption type. */
  private static MockResponse config(RecordedRequest request) throws Exception {
    JSONObject body = new JSONObject(request.getBody().readUtf8());
    if (body.optString("appId").isEmpty() || body.optString("platform").isEmpty()) {
      return new MockResponse().setBody(new JSONObject().put("code", "1").put("message", "appId and platform required").toString());
    }
    configRequests.add(body);
    JSONObject configs = new JSONObject()
        .put("reportURL", "http://" + request.getHeader("Host") + REPORT_PATH + "?appId=" + URLEncoder.encode(body.getString("appId"), "UTF-8"))
        .put("flushEncryptType", "a");
    return new MockResponse().setBody(new JSONObject().put("code", "0").put("result", new JSONObject().put("configs", configs)).toString());
  }

  /** Stores a batch of events (a JSON array, each with an eventName). */
  private static MockResponse report(RecordedRequest request) throws Exception {
    JSONArray batch;
    try {
      batch = new JSONArray(request.getBody().readUtf8());
    } catch (Exception e) {
      return new MockResponse().setResponseCode(400).setBody("{\"code\":\"1\",\"message\":\"JSON array expected\"}");
    }
    for (int i = 0; i < batch.length(); i++) {
      if (batch.optJSONObject(i) == null || batch.getJSONObject(i).optString("eventName").isEmpty()) {
        return new MockResponse().setResponseCode(400).setBody("{\"code\":\"1\",\"message\":\"eventName required\"}");
      }
    }
    for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
    return new MockResponse().setBody(new JSONObject().put("code", "0").put("message", "stored " + batch.length()).toString());
  }
}
