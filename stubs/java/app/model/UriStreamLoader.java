// Stand-in for Glide's UriLoader.
package app.model;

public final class UriStreamLoader implements Loader {
    public final UriFetcherFactory factory;

    public UriStreamLoader(UriFetcherFactory factory) {
        this.factory = factory;
    }
}
