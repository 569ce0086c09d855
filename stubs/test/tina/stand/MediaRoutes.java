// Stand-in for the web image hosts the share and photo plugins download from: /media/<w>x<h>.<jpg|png> is drawn and encoded on request.
package tina.stand;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class MediaRoutes {
  private static final Pattern IMAGE = Pattern.compile("/media/(\\d{1,4})x(\\d{1,4})\\.(jpg|png)");

  private MediaRoutes() {}

  static void register() {
    StandIn.route("/media/", MediaRoutes::image);
  }

  /** An image of the asked size and format, filled with a colour taken from its size; any other name is 404. */
  private static MockResponse image(RecordedRequest request) throws Exception {
    Matcher m = IMAGE.matcher(request.getRequestUrl().encodedPath());
    if (!m.matches() || Integer.parseInt(m.group(1)) == 0 || Integer.parseInt(m.group(2)) == 0) {
      return new MockResponse().setResponseCode(404).setBody("no such image");
    }
    int width = Integer.parseInt(m.group(1));
    int height = Integer.parseInt(m.group(2));
    String format = m.group(3);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    int rgb = new Color((width * 7) % 256, (height * 13) % 256, 128).getRGB();
    for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg".equals(format) ? "jpeg" : "png", out);
    return new MockResponse().setHeader("Content-Type", "image/" + ("jpg".equals(format) ? "jpeg" : "png"))
        .setBody(new Buffer().write(out.toByteArray()));
  }
}
