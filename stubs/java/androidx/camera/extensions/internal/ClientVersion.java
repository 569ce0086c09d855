// Stand-in for CameraX extensions' ClientVersion.
package androidx.camera.extensions.internal;

public final class ClientVersion {
}
