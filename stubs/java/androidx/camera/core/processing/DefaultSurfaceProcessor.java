// Stand-in for CameraX's DefaultSurfaceProcessor (its lambda bodies).
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;

public class DefaultSurfaceProcessor {
    public final List<AutoValue_DefaultSurfaceProcessor_PendingSnapshot> snapshots = new ArrayList<>();
    public final List<SurfaceOutput> outputs = new ArrayList<>();
    public boolean released;

    public static void a() {
    }

    public static void i(DefaultSurfaceProcessor p, DynamicRange range, ShaderProvider shaders, CallbackToFutureAdapter.Completer completer) {
        completer.set(null);
    }

    public static Object g(DefaultSurfaceProcessor p, DynamicRange range, ShaderProvider shaders, CallbackToFutureAdapter.Completer completer) {
        i(p, range, shaders, completer);
        return "Init GlRenderer";
    }

    public static void f(DefaultSurfaceProcessor p, AutoValue_DefaultSurfaceProcessor_PendingSnapshot snapshot) {
        p.snapshots.add(snapshot);
    }

    public static void k(DefaultSurfaceProcessor p, SurfaceOutput output) {
        p.outputs.remove(output);
        output.close();
    }

    public static void d(DefaultSurfaceProcessor p, SurfaceRequest request) {
        request.willNotProvideSurface();
    }

    public static void e(CallbackToFutureAdapter.Completer completer) {
        completer.set(null);
    }

    public static void h(DefaultSurfaceProcessor p) {
        p.released = true;
    }
}
