// Stand-in for Glide's LoadPath.
package app.decode;

import java.util.List;

public final class LoadRoute {
    public final Class dataClass;
    public final Class resourceClass;
    public final Class transcodeClass;
    public final List decodePaths;
    public final Object pool;

    public LoadRoute(Class dataClass, Class resourceClass, Class transcodeClass, List decodePaths, Object pool) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        // Stores the list as given, unlike Glide's LoadPath, which rejects an empty list of decode
        // paths.
        this.decodePaths = decodePaths;
        this.pool = pool;
    }
}
