/*
 * Defers one of six static calls on the surface-processing classes until run, with a kind code
 * picking the call and an untyped target and argument cast back to concrete types. The calls queue
 * a pending snapshot, store a surface output into an atomic reference, close an output, or decline
 * a surface request, on either the default processor or the executor-wrapped processor. Casting
 * happens only inside run, so building an instance never fails on its own.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

public final class ProcessingTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * A target or argument that does not match the kind is not caught here; it throws
     * ClassCastException only when run executes.
     */
    public ProcessingTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) target;
                AutoValue_DefaultSurfaceProcessor_PendingSnapshot snapshot = (AutoValue_DefaultSurfaceProcessor_PendingSnapshot) this.argument;
                DefaultSurfaceProcessor.addPendingSnapshot(processor, snapshot);
                break;
            }
            case 1: {
                AtomicReference latch = (AtomicReference) this.argument;
                SurfaceOutputImpl impl = (SurfaceOutputImpl) target;
                SurfaceOutputImpl.storeIn(impl, latch);
                break;
            }
            case 2: {
                DefaultSurfaceProcessor processor2 = (DefaultSurfaceProcessor) target;
                SurfaceOutput output = (SurfaceOutput) this.argument;
                DefaultSurfaceProcessor.removeAndCloseOutput(processor2, output);
                break;
            }
            case 3: {
                DefaultSurfaceProcessor processor3 = (DefaultSurfaceProcessor) target;
                SurfaceRequest request = (SurfaceRequest) this.argument;
                DefaultSurfaceProcessor.willNotProvideSurface(processor3, request);
                break;
            }
            // Kinds 3 and 4 both decline a surface request, but each goes through a different
            // processor type's helper.
            case 4: {
                SurfaceProcessorWithExecutor executor = (SurfaceProcessorWithExecutor) target;
                SurfaceRequest request = (SurfaceRequest) this.argument;
                SurfaceProcessorWithExecutor.willNotProvideSurface(executor, request);
                break;
            }
            // Any kind above 4, not only 5, reaches this close call.
            default: {
                SurfaceProcessorWithExecutor executor = (SurfaceProcessorWithExecutor) target;
                SurfaceOutput output = (SurfaceOutput) this.argument;
                SurfaceProcessorWithExecutor.closeOutput(executor, output);
                break;
            }
        }
    }
}
