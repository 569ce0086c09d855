// Stand-in for camera2 interop's CaptureRequestOptions.
package androidx.camera.camera2.interop;

import androidx.camera.core.impl.Config;

public final class CaptureRequestOptions {
    public static final class Builder {
        public final java.util.Map<Config.Option, Config> options = new java.util.HashMap<>();

        /** Copies one option of config into the builder; true keeps matching. */
        public static boolean copyOption(Builder builder, Config config, Config.Option option) {
            builder.options.put(option, config);
            return true;
        }
    }
}
