// Stand-in for Glide's UriLoader.LocalUriFetcherFactory.
package app.model;

import android.net.Uri;

public interface UriFetcherFactory {
    com.bumptech.glide.load.data.DataFetcher buildUriFetcher(Uri uri);
}
