// Stand-in for Glide's ModelLoaderFactory.
package app.model;

public interface LoaderFactory {
    Loader buildLoader(LoaderRegistry registry);
}
