/*
 * Holds one shared fallback LoadRoute built when the class loads, plus a per-instance cache map
 * and an atomic slot for a pending value.
 */
package data.lookup;

import androidx.collection.ArrayMap;

import app.decode.DecodeRoute;
import app.decode.LoadRoute;
import app.transcode.IdentityTranscoder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class Registry {
    public static final LoadRoute defaultRegistry;

    static {
        Class dataClass = Object.class;
        Class resourceClass = Object.class;
        Class transcodeClass = Object.class;
        List paths = Collections.emptyList();
        // The fallback maps Object to Object through a single DecodeRoute that has no paths and an
        // identity transcoder, so it matches any class.
        DecodeRoute decodeRoute = new DecodeRoute(dataClass, resourceClass, transcodeClass, paths, new IdentityTranscoder(0), null);
        dataClass = Object.class;
        resourceClass = Object.class;
        transcodeClass = Object.class;
        paths = Collections.singletonList(decodeRoute);
        defaultRegistry = new LoadRoute(dataClass, resourceClass, transcodeClass, paths, null);
    }

    public final ArrayMap cache = new ArrayMap<>();
    public final AtomicReference pending = new AtomicReference<>();
}
