// Stand-in for the image compressor's InputStreamProvider: one image source with its path and position.
package r3;

import java.io.IOException;
import java.io.InputStream;

public interface b {
    InputStream open() throws IOException;

    String getPath();

    int getIndex();

    void close();
}
