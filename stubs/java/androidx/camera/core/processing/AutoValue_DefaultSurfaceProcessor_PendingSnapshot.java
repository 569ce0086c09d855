// Stand-in for CameraX's DefaultSurfaceProcessor pending snapshot.
package androidx.camera.core.processing;

public final class AutoValue_DefaultSurfaceProcessor_PendingSnapshot {
}
