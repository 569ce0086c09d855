// Stand-in for Glide's MultiModelLoader over a factory holder.
package app.loader;

import app.model.Loader;
import executor.MultiFactoryHolder;

public final class DirectLoader implements Loader {
    public final MultiFactoryHolder tracer;

    public DirectLoader(MultiFactoryHolder tracer) {
        this.tracer = tracer;
    }
}
