// Stand-in for Glide's MultiModelLoader over a factory holder.
package app.loader;

import app.model.Loader;
import executor.Tracer;

public final class DirectLoader implements Loader {
    public final Tracer tracer;

    public DirectLoader(Tracer tracer) {
        this.tracer = tracer;
    }
}
