/*
 * Routes callback-to-future resolution and transformation-info updates to static helpers, with a
 * kind code picking the helper for resolution. Kind 0 attaches the completer to a settable surface
 * and any other kind to a surface output's close completer; transformation updates ignore the kind
 * and pass the target, which must then be a map, to the processor node.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Map;

public final class SwitchResolver implements CallbackToFutureAdapter.Resolver, SurfaceRequest.TransformationInfoListener {

    public final int kind;
    public final Object target;

    public SwitchResolver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (kind) {
            case 0: {
                return SurfaceEdge.SettableSurface.attachCompleter(((SurfaceEdge.SettableSurface) target), completer);
            }
            default: {
                SurfaceOutputImpl surfaceOutputImpl = (SurfaceOutputImpl) target;
                return SurfaceOutputImpl.attachCloseCompleter(surfaceOutputImpl, completer);
            }
        }
    }

    @Override
    public void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        SurfaceProcessorNode.onTransformationInfoUpdate(((Map) target), transformationInfo);
    }
}
