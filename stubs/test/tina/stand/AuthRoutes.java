// Stand-in for the login backend (fusion-auth token issue, SMS-code verification, login tokens) and the push device register.
package tina.stand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

public final class AuthRoutes {
  /** Fusion-auth tokens issued, with their expiry (ms). */
  private static final Map<String, Long> authTokens = new ConcurrentHashMap<>();
  /** The SMS code each phone received. */
  private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
  /** Login (casdoor) tokens issued, with the phone each belongs to. */
  private static final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** Push devices registered, as posted plus the phone of the login that sent them. */
  public static final List<JSONObject> pushDevices = Collections.synchronizedList(new ArrayList<>());
  private static final Random random = new Random();

  private AuthRoutes() {}

  static void register() {
    StandIn.route("/gateway/getFusionAuthToken", AuthRoutes::issueAuthToken);
    StandIn.route("/gateway/aliyunVerify", AuthRoutes::verify);
    StandIn.route("/gateway/push/v1/devices/register", AuthRoutes::registerDevice);
  }

  private static MockResponse json(int status, JSONObject body) {
    return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
  }

  private static MockResponse issueAuthToken(RecordedRequest request) throws Exception {
    JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
    if (!"Android".equals(body.optString("platform")) || body.optString("schemeCode").isEmpty() || body.optString("packageName").isEmpty()) {
      return json(400, new JSONObject().put("success", false).put("code", "InvalidParameter"));
    }
    String token = UUID.randomUUID().toString();
    authTokens.put(token, System.currentTimeMillis() + body.optLong("durationSeconds", 3600) * 1000);
    return json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("Model", token)));
  }

  /** The SMS code sent to the phone (what its user reads). */
  public static String smsCode(String phone) {
    return smsCodes.computeIfAbsent(phone, p -> String.format("%04d", random.nextInt(10000)));
  }

  /** Issues a login token for the phone. */
  public static String login(String phone) {
    String token = "casdoor-" + UUID.randomUUID();
    sessions.put(token, phone);
    return token;
  }

  /** The verify token is "<fusion-auth token>:<phone>:<code>"; it passes when the auth token was issued and is live and the code is the one sent. */
  private static MockResponse verify(RecordedRequest request) throws Exception {
    String[] parts = new JSONObject(request.getBody().clone().readUtf8()).optString("fusionAuthToken").split(":", -1);
    Long expiry = parts.length == 3 ? authTokens.get(parts[0]) : null;
    if (expiry == null || expiry < System.currentTimeMillis()) {
      return json(200, new JSONObject().put("success", false).put("code", "InvalidToken").put("message", "token not issued or expired"));
    }
    String phone = parts[1];
    if (!parts[2].equals(smsCodes.get(phone))) {
      return json(200, new JSONObject().put("success", false).put("code", "VerifyNotPass").put("message", "code does not match"));
    }
    smsCodes.remove(phone);
    boolean registered = sessions.containsValue(phone);
    String token = login(phone);
    return json(200, new JSONObject().put("success", true).put("code", "OK")
        .put("data", new JSONObject().put("token", token).put("phone", phone).put("registered", registered)));
  }

  private static MockResponse registerDevice(RecordedRequest request) throws Exception {
    String auth = request.getHeader("Authorization");
    String phone = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    if (phone == null) {
      return json(401, new JSONObject().put("success", false).put("message", "login required"));
    }
    JSONObject device = new JSONObject(request.getBody().clone().readUtf8());
    if (device.optString("platform").isEmpty() || device.optString("token").isEmpty()) {
      return json(400, new JSONObject().put("success", false).put("message", "platform and token required"));
    }
    pushDevices.add(device.put("phone", phone));
    return json(200, new JSONObject().put("success", true));
  }
}
