// Stand-in for CameraX's DefaultSurfaceProcessor (its lambda bodies).
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * initGlRenderer completes its future with null at once and sets up no GL renderer, unlike
 * CameraX, which initializes its GlRenderer before completing.
 */
public class DefaultSurfaceProcessor {
    public final List<AutoValue_DefaultSurfaceProcessor_PendingSnapshot> snapshots = new ArrayList<>();
    public final List<SurfaceOutput> outputs = new ArrayList<>();
    public boolean released;

    public static void emptyAction() {
    }

    public static void initGlRenderer(DefaultSurfaceProcessor p, DynamicRange range, ShaderProvider shaders, CallbackToFutureAdapter.Completer completer) {
        completer.set(null);
    }

    public static Object attachInitGlRenderer(DefaultSurfaceProcessor p, DynamicRange range, ShaderProvider shaders, CallbackToFutureAdapter.Completer completer) {
        initGlRenderer(p, range, shaders, completer);
        return "Init GlRenderer";
    }

    public static void addPendingSnapshot(DefaultSurfaceProcessor p, AutoValue_DefaultSurfaceProcessor_PendingSnapshot snapshot) {
        p.snapshots.add(snapshot);
    }

    public static void removeAndCloseOutput(DefaultSurfaceProcessor p, SurfaceOutput output) {
        p.outputs.remove(output);
        output.close();
    }

    public static void willNotProvideSurface(DefaultSurfaceProcessor p, SurfaceRequest request) {
        request.willNotProvideSurface();
    }

    public static void complete(CallbackToFutureAdapter.Completer completer) {
        completer.set(null);
    }

    public static void markReleased(DefaultSurfaceProcessor p) {
        p.released = true;
    }
}
