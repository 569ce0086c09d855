// Stand-in for CameraX's ExtensionsManager (no vendor extensions here).
package androidx.camera.extensions;

import android.content.Context;

import androidx.camera.core.CameraProvider;
import androidx.camera.extensions.internal.ClientVersion;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class ExtensionsManager {
    /**
     * Completes at once, ignoring other arguments, unlike CameraX.
     */
    public static Object attachInstance(ClientVersion version, Context context, CameraProvider provider, CallbackToFutureAdapter.Completer completer) {
        completer.set(new ExtensionsManager());
        return "getInstanceAsync";
    }
}
