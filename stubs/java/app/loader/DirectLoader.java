// Stand-in for Glide's MultiModelLoader over a factory holder.
package app.loader;

import app.model.Loader;
import executor.MultiFactoryHolder;

public final class DirectLoader implements Loader {
    public final MultiFactoryHolder holder;

    public DirectLoader(MultiFactoryHolder holder) {
        this.holder = holder;
    }
}
