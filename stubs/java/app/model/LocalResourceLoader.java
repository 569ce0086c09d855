// Stand-in for Glide's AssetUriLoader / ResourceLoader.
package app.model;

public final class LocalResourceLoader implements Loader {
    public final Object source;
    public final Object delegate;

    public LocalResourceLoader(android.content.res.AssetManager assets, AssetFetcherFactory factory) {
        this.source = assets;
        this.delegate = factory;
    }

    public LocalResourceLoader(android.content.res.Resources resources, Loader uriLoader) {
        this.source = resources;
        this.delegate = uriLoader;
    }
}
