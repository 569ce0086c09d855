// Stand-in for the image compressor's content-URI provider: opens the image through the builder's context.
package top.zibin.luban;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class UriStreamProvider extends InputStreamProvider {
    private final Luban.Builder builder;
    private final Uri uri;

    public UriStreamProvider(Luban.Builder builder, Uri uri, int index) {
        super(index);
        this.builder = builder;
        this.uri = uri;
    }

    @Override
    protected InputStream openStream() throws IOException {
        InputStream stream = ((Context) builder.context).getContentResolver().openInputStream(uri);
        if (stream == null) throw new IOException("cannot open " + uri);
        return stream;
    }

    @Override
    public String getPath() {
        return uri.toString();
    }
}
