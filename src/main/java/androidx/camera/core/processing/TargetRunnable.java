/*
 * Wraps one target and a kind code into a Runnable that performs a single release or completion
 * step on it: decrementing a surface's use count, completing a completer, closing an output,
 * declining a surface request, or marking a processor or processor node released.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class TargetRunnable implements Runnable {

    public final int kind;
    public final Object target;

    /**
     * The target is only cast in run, so it must match the kind or run throws ClassCastException.
     */
    public TargetRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SurfaceEdge.SettableSurface settable = (SurfaceEdge.SettableSurface) target;
                settable.decrementUseCount();
                break;
            case 1:
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) target;
                DefaultSurfaceProcessor.complete(completer);
                break;
            case 2:
                SurfaceOutput output = (SurfaceOutput) target;
                output.close();
                break;
            case 3:
                SurfaceRequest request = (SurfaceRequest) target;
                request.willNotProvideSurface();
                break;
            case 4:
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) target;
                DefaultSurfaceProcessor.markReleased(processor);
                break;
            // Kinds above 5 also land here and mark a node released.
            default:
                SurfaceProcessorNode node = (SurfaceProcessorNode) target;
                SurfaceProcessorNode.markReleased(node);
                break;
        }
    }
}
