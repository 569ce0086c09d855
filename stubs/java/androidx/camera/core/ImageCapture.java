// Stand-in for CameraX's ImageCapture (androidx.camera.core): takePicture writes a real JPEG frame of the bound lens to the output file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;

    private volatile int flashMode = FLASH_MODE_OFF;

    ImageCapture() {
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Captures one frame off the calling thread and reports on the executor. The frame is the
     * back lens in blue, the front lens in green, lit brighter with the flash on; an unbound use
     * case or a file that cannot be written reports onError.
     */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        CameraSelector camera = getBoundCamera();
        new Thread(() -> {
            if (camera == null) {
                executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
                return;
            }
            int level = flashMode == FLASH_MODE_ON ? 255 : 160;
            int color = camera.getLensFacing() == CameraSelector.LENS_FACING_FRONT ? Color.rgb(0, level, 0) : Color.rgb(0, 0, level);
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            try (OutputStream out = new FileOutputStream(options.getFile())) {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            } catch (IOException e) {
                executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write " + options.getFile(), e)));
                return;
            } finally {
                frame.recycle();
            }
            executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
        }, "ImageCapture").start();
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        OutputFileResults() {
        }
    }

    public static final class Builder {
        /**
         * Ignores the capture mode, and setTargetRotation likewise drops its rotation, whereas
         * CameraX applies both to the built use case.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetRotation(int targetRotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
