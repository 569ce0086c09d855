// Stand-in for the image compressor's InputStreamProvider: one image source with its path and position.
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamProvider {
    private final int index;
    private InputStream stream;

    protected InputStreamProvider(int index) {
        this.index = index;
    }

    /** Opens the image's bytes afresh. */
    protected abstract InputStream openStream() throws IOException;

    public abstract String getPath();

    /** Closes a stream opened before and opens the image again. */
    public InputStream open() throws IOException {
        close();
        stream = openStream();
        return stream;
    }

    public int getIndex() {
        return index;
    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // Nothing left to release.
            }
            stream = null;
        }
    }
}
