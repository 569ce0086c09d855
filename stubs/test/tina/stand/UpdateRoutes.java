// Stand-in for the web-bundle update server: latest.json and the bundle zip, built from a published bundle directory.
package tina.stand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;

/**
 * Zips a bundle directory in memory on publish and serves it under BASE: latest.json gives the
 * version, a download URL resolved from the request, a SHA-256 hex hash and the size, while
 * webapp-<version>.zip returns the bytes; no bundle or another path gives 404.
 */
public final class UpdateRoutes {
  public static final String BASE = "/new_mvp/version/webapp/";
  private static volatile String version;
  private static volatile byte[] zip;

  private UpdateRoutes() {}

  static void register() {
    StandIn.route(BASE, UpdateRoutes::serve);
  }

  /** Publishes the bundle in the directory (its root holds index.html) as the latest version; null withdraws it. */
  public static void publish(String newVersion, File bundleDir) throws Exception {
    if (bundleDir == null) {
      zip = null;
      version = null;
      return;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      addTree(out, bundleDir, "");
    }
    zip = bytes.toByteArray();
    version = newVersion;
  }

  private static void addTree(ZipOutputStream out, File dir, String prefix) throws Exception {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File f : files) {
      if (f.isDirectory()) {
        addTree(out, f, prefix + f.getName() + "/");
      } else {
        out.putNextEntry(new ZipEntry(prefix + f.getName()));
        out.write(Files.readAllBytes(f.toPath()));
        out.closeEntry();
      }
    }
  }

  public static String sha256(byte[] data) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b & 0xff));
    return sb.toString();
  }

  public static MockResponse serve(RecordedRequest request) throws Exception {
    String path = request.getRequestUrl().encodedPath();
    String v = version;
    byte[] z = zip;
    if (v == null || z == null) {
      return new MockResponse().setResponseCode(404).setBody("{\"error\":\"no bundle published\"}");
    }
    String fileName = "webapp-" + v + ".zip";
    if (path.equals(BASE + "latest.json")) {
      JSONObject latest = new JSONObject().put("version", v)
          .put("downloadUrl", request.getRequestUrl().resolve(fileName).toString())
          .put("hash", sha256(z)).put("fileSize", z.length).put("fileName", fileName)
          .put("buildTime", new java.util.Date().toString()).put("mandatory", false);
      return new MockResponse().setHeader("Content-Type", "application/json").setBody(latest.toString());
    }
    if (path.equals(BASE + fileName)) {
      return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(z));
    }
    return new MockResponse().setResponseCode(404);
  }
}
