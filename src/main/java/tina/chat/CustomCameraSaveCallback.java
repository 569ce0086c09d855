/*
 * Receives the outcome of one takePicture call from CustomCameraActivity and turns a saved file
 * into the in-page preview. The constructor captures the activity's lens facing, so mirroring
 * follows the lens used for this shot even if the user switches before the save completes. On
 * success the file is decoded through the activity, stored with setCurrentBitmap and shown with
 * showPreview. On failure it sends two analytics events and shows a toast.
 */
package tina.chat;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;
import java.util.Map;

class CustomCameraSaveCallback implements ImageCapture.OnImageSavedCallback {
    private final CustomCameraActivity activity;
    private final File photoFile;
    private final int lensFacing;

    public CustomCameraSaveCallback(CustomCameraActivity activity, File photoFile) {
        this.activity = activity;
        this.photoFile = photoFile;
        this.lensFacing = activity.getLensFacing();
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        activity.getUmamiTracker().trackCustomEvent(
                "/camera", "Camera Page", "Photo_Processing_Success", null);

        // 在UI线程处理图片解码和预览
        activity.runOnUiThread(() -> processSavedImage(photoFile));
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        activity.getUmamiTracker().trackCustomEvent(
                "/camera", "Camera Page", "Photo_Processing_Failed",
                Map.of("error", String.valueOf(exception.getMessage())));

        activity.getUmamiTracker().trackCustomEvent(
                "/camera", "Camera Page", "camera-photo_failed",
                Map.of("error", String.valueOf(exception.getMessage())));

        // Uses the activity's tag so entries group with its logs.
        Log.e("CustomCameraActivity", "拍照失败", exception);
        Toast.makeText(activity,
                "拍照失败: " + exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the success path directly, skipping the analytics event and the thread hop in
     * onImageSaved.
     */
    static void onSaved(CustomCameraSaveCallback callback, File photoFile) {
        callback.processSavedImage(photoFile);
    }

    /**
     * 处理保存图片后的操作，解码、显示预览
     */
    private void processSavedImage(File photoFile) {
        try {
            // The lens is the one read at the shutter press, when this callback was made.
            boolean isFrontCamera = (lensFacing == CameraSelector.LENS_FACING_FRONT);
            Bitmap bitmap = activity.decodeSampledBitmapFromPath(photoFile.getAbsolutePath(), isFrontCamera);

            if (bitmap != null) {
                // 保存bitmap用于后续下载和预览
                activity.setCurrentBitmap(bitmap);

                // 发送统计事件（在UI线程）
                activity.getUmamiTracker().trackCustomEvent("/camera", "Camera Page", "camera-photo_captured", null);

                // 显示预览
                activity.showPreview(bitmap);
            } else {
                Log.e("CustomCameraActivity", "处理图片失败，bitmap 为 null");
                Toast.makeText(activity,
                        "处理图片失败",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("CustomCameraActivity", "处理图片时发生异常", e);
            Toast.makeText(activity,
                    "处理图片失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
