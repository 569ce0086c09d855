/*
 * Serves as both a future resolver and a cancellation listener, holding a target, two arguments
 * and a kind code. As a resolver, kind 0 attaches the completer to GL renderer setup and any other
 * kind attaches it to obtaining an extensions manager instance; the returned object becomes the
 * future's debug tag. As a cancel listener it ignores the kind and cancels a transition, reading
 * target and second as runnables and first as a transition.
 */
package androidx.camera.core.processing;

import android.content.Context;

import androidx.camera.core.CameraProvider;
import androidx.camera.core.DynamicRange;
import androidx.camera.extensions.ExtensionsManager;
import androidx.camera.extensions.internal.ClientVersion;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.os.CancellationSignal;
import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

public final class ResolverCancelAction implements CallbackToFutureAdapter.Resolver, CancellationSignal.OnCancelListener {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public ResolverCancelAction(Object target, Object first, Object second, int kind) {
        this.kind = kind;

        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (kind) {
            case 0: {
                ShaderProvider shaderProvider = (ShaderProvider) this.second;
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) target;
                DynamicRange dynamicRange = (DynamicRange) this.first;
                return DefaultSurfaceProcessor.attachInitGlRenderer(processor, dynamicRange, shaderProvider, completer);
            }
            default: {
                CameraProvider cameraSelector = (CameraProvider) this.second;
                ClientVersion clientVersion = (ClientVersion) target;
                Context context = (Context) this.first;
                return ExtensionsManager.attachInstance(clientVersion, context, cameraSelector, completer);
            }
        }
    }

    /**
     * onCancel reads the same fields as attachCompleter but as different types, so it works only
     * for instances built with a runnable, a transition and a runnable.
     */
    @Override
    public void onCancel() {
        Runnable runnable = (Runnable) second;
        FragmentTransitionSupport.cancelTransition(((Runnable) target), ((Transition) first), runnable);
    }
}
