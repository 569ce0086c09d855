// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): the process-wide camera that binds use cases to a lens the device's camera service lists.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out one shared provider in an already-completed future, while CameraX finishes
 * initializing first; binding only checks through CameraManager that some camera reports the
 * selector's lens facing, then records each use case and unbinds it on ON_DESTROY, with no
 * main-thread check and no camera opened, unlike CameraX.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();
    private Context context;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return Futures.immediateFuture(INSTANCE);
    }

    /** Binds the use cases to the lens until unbindAll or until the owner is destroyed; throws when the device has no such lens. */
    public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!hasLens(cameraSelector.getLensFacing())) {
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
        }
        for (UseCase useCase : useCases) {
            useCase.bindTo(cameraSelector);
            bound.add(useCase);
        }
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(useCases);
            }
        });
    }

    private boolean hasLens(int lensFacing) {
        CameraManager cameras = context.getSystemService(CameraManager.class);
        try {
            for (String id : cameras.getCameraIdList()) {
                Integer facing = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) return true;
            }
        } catch (CameraAccessException e) {
            return false;
        }
        return false;
    }

    public synchronized void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (bound.remove(useCase)) {
                useCase.bindTo(null);
            }
        }
    }

    public synchronized void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.bindTo(null);
        }
        bound.clear();
    }

    /** The initialize lambda: completes with this provider once CameraX is up. */
    public static Object attachInitializeCameraX(ProcessCameraProvider provider, androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer, androidx.camera.core.CameraX cameraX) {
        completer.set(provider);
        return "ProcessCameraProvider-initializeCameraX";
    }
}
