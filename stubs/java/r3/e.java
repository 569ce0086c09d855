// Stand-in for the image compressor's content-URI provider: opens the image through the builder's context.
package r3;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class e extends b {
    private final s1.c_2 builder;
    private final Uri uri;

    public e(s1.c_2 builder, Uri uri, int index) {
        super(index);
        this.builder = builder;
        this.uri = uri;
    }

    @Override
    protected InputStream openStream() throws IOException {
        InputStream stream = ((Context) builder.b_3).getContentResolver().openInputStream(uri);
        if (stream == null) throw new IOException("cannot open " + uri);
        return stream;
    }

    @Override
    public String getPath() {
        return uri.toString();
    }
}
