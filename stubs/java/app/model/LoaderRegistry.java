// Stand-in for Glide's MultiModelLoaderFactory.
package app.model;

public class LoaderRegistry {
    public Loader build(Class modelClass, Class dataClass) {
        return new Loader() {
        };
    }
}
