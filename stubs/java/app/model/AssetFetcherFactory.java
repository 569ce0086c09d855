// Stand-in for Glide's AssetUriLoader.AssetFetcherFactory.
package app.model;

import android.content.res.AssetManager;

public interface AssetFetcherFactory {
    com.bumptech.glide.load.data.DataFetcher buildAssetFetcher(AssetManager assets, String path);
}
