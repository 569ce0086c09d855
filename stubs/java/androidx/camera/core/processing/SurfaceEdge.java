// Stand-in for CameraX's SurfaceEdge.
package androidx.camera.core.processing;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SurfaceEdge {
    public static class SettableSurface {
        public int useCount;
        public CallbackToFutureAdapter.Completer completer;

        public static Object attachCompleter(SettableSurface s, CallbackToFutureAdapter.Completer completer) {
            s.completer = completer;
            return "SettableFuture hashCode: " + s.hashCode();
        }

        /**
         * Counts go below zero unchecked, unlike CameraX, which throws there.
         */
        public void decrementUseCount() {
            useCount--;
        }
    }
}
