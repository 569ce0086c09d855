// Stand-in for the image compressor's file providers: an image given as a path (kind 1) or as a File (kind 0).
package r3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class d implements b {
    private final String path;
    private final int index;
    public final int kind;
    private InputStream stream;

    public d(String path, int index, int kind) {
        this.path = path;
        this.index = index;
        this.kind = kind;
    }

    public d(File file, int index, int kind) {
        this(file.getAbsolutePath(), index, kind);
    }

    @Override
    public InputStream open() throws IOException {
        close();
        stream = new FileInputStream(path);
        return stream;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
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
