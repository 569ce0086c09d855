// Stand-in for CameraX's SurfaceOutputImpl (its lambda bodies).
package androidx.camera.core.processing;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicReference;

public class SurfaceOutputImpl {
    public CallbackToFutureAdapter.Completer closeCompleter;

    public static void storeIn(SurfaceOutputImpl impl, AtomicReference ref) {
        ref.set(impl);
    }

    public static Object attachCloseCompleter(SurfaceOutputImpl impl, CallbackToFutureAdapter.Completer completer) {
        impl.closeCompleter = completer;
        return "SurfaceOutputImpl close future complete";
    }
}
