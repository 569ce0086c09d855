// Stand-in for the image compressor's content-URI provider: opens the image through the builder's context.
package r3;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class e implements b {
    private final s1.c_2 builder;
    private final Uri uri;
    private final int index;
    private InputStream stream;

    public e(s1.c_2 builder, Uri uri, int index) {
        this.builder = builder;
        this.uri = uri;
        this.index = index;
    }

    @Override
    public InputStream open() throws IOException {
        close();
        stream = ((Context) builder.b_3).getContentResolver().openInputStream(uri);
        if (stream == null) throw new IOException("cannot open " + uri);
        return stream;
    }

    @Override
    public String getPath() {
        return uri.toString();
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
