// Stand-in for the FunASR speech server: a WebSocket at /asr that answers from the PCM audio it received and never closes first.
package tina.stand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;
import org.json.JSONObject;

public final class AsrRoutes {
  /** Text commands the device sent ({"command":"start"|"stop",...}), in order, over all sessions. */
  public static final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<>());
  /** Sizes of the binary audio frames received, in order, over all sessions. */
  public static final List<Integer> frames = Collections.synchronizedList(new ArrayList<>());
  /** Close codes the device sent, in order, over all sessions. */
  public static final List<Integer> closes = Collections.synchronizedList(new ArrayList<>());

  private AsrRoutes() {}

  static void register() {
    StandIn.route("/asr", request -> new MockResponse().withWebSocketUpgrade(new Session()));
  }

  /** One connection: start resets the audio, each frame gets an interim result, stop gets the final one. */
  private static final class Session extends WebSocketListener {
    private final java.io.ByteArrayOutputStream audio = new java.io.ByteArrayOutputStream();
    private int frameCount;
    private String hotwords;

    @Override public synchronized void onMessage(WebSocket socket, String text) {
      try {
        JSONObject command = new JSONObject(text);
        commands.add(command);
        if ("start".equals(command.optString("command"))) {
          audio.reset();
          frameCount = 0;
          hotwords = command.optString("hotwords", null);
        } else if ("stop".equals(command.optString("command"))) {
          socket.send(result("2pass-offline", true).toString());
        }
      } catch (Exception e) {
        socket.send("{\"error\":" + JSONObject.quote("bad command: " + e.getMessage()) + "}");
      }
    }

    @Override public synchronized void onMessage(WebSocket socket, ByteString bytes) {
      frames.add(bytes.size());
      audio.write(bytes.toByteArray(), 0, bytes.size());
      frameCount++;
      socket.send(result("2pass-online", false).toString());
    }

    @Override public void onClosing(WebSocket socket, int code, String reason) {
      closes.add(code);
      socket.close(code, reason);
    }

    /** Describes the 16 kHz mono 16-bit little-endian audio received since start: length, frames and loudness. */
    private JSONObject result(String mode, boolean isFinal) {
      byte[] pcm = audio.toByteArray();
      int samples = pcm.length / 2;
      double sum = 0;
      for (int i = 0; i + 1 < pcm.length; i += 2) {
        short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
        sum += (s / 32768.0) * (s / 32768.0);
      }
      double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
      long durationMs = samples * 1000L / 16000;
      JSONObject out = new JSONObject();
      try {
        out.put("mode", mode);
        out.put("is_final", isFinal);
        out.put("text", String.format(java.util.Locale.ROOT, "%d ms, %d frames, rms %.4f", durationMs, frameCount, rms));
        out.put("bytes", pcm.length);
        out.put("frames", frameCount);
        out.put("duration_ms", durationMs);
        out.put("rms", rms);
        if (hotwords != null) out.put("hotwords", hotwords);
      } catch (Exception ignored) {
        // put only fails on NaN, which rms never is.
      }
      return out;
    }
  }
}
