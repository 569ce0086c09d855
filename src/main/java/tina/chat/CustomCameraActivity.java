/*
 * Runs a full-screen camera screen: it shows a CameraX preview, saves a photo to a temporary
 * app-specific JPEG, and then switches to an in-page preview of a downsampled, rotated copy.
 * startCamera waits for the camera provider on the main executor, and bindCameraProvider binds a
 * preview and a capture use case for the current lensFacing. captureImage hands the file to
 * CustomCameraSaveCallback, which calls back into decodeSampledBitmapFromPath, setCurrentBitmap
 * and showPreview. From the preview the user can save currentBitmap to the gallery, share the file
 * at currentPhotoPath, or confirm. Confirming sends the photo as a base64 data URL in a local
 * broadcast and closes the screen. Taps and outcomes are also reported through UmamiTracker.
 */
package tina.chat;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CustomCameraActivity extends AppCompatActivity {
    private static final String TAG = "CustomCameraActivity";
    /**
     * Request codes that onRequestPermissionsResult uses to tell the two grants apart: the camera
     * grant starts the preview, and the storage grant retries downloadImage.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    private static final int REQUEST_STORAGE_PERMISSION = 1002;

    private PreviewView previewView;
    private Button btnClose;
    private Button btnCapture;
    private Button btnFlash;
    private Button btnSwitchCamera;
    private Button btnPreviewClose;
    private Button btnDownload;
    private Button btnConfirm;
    private Button btnShare;
    private RelativeLayout header;
    private RelativeLayout footer;
    private RelativeLayout previewOverlay;
    private ImageView ivPreview;

    /**
     * Stays null until the first successful bind, and captureImage and toggleFlash treat null as
     * "camera not ready". A new instance is built on every bind, so the flash mode has to be
     * applied again each time.
     */
    private ImageCapture imageCapture;
    /**
     * Holds the provider from the last bind; unbindAll is called on it before each rebind.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * The save callback reads this at the shutter press, to decide whether to mirror the photo.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK; // 默认后置相机
    /**
     * Survives rebinds because bindCameraProvider copies it onto each new ImageCapture, so
     * switching lens keeps the user's flash choice.
     */
    private boolean flashOn = false;
    /**
     * Absolute path of the last temporary file handed to takePicture, set before the capture
     * completes. sharePhoto sends this file, not currentBitmap.
     */
    private String currentPhotoPath; // 存储当前照片的路径
    /**
     * Holds the decoded, rotated and possibly mirrored copy set by the save callback. download and
     * confirm require it; hidePreview and onDestroy recycle it and set it to null.
     */
    private Bitmap currentBitmap; // 存储当前照片的Bitmap
    private UmamiTracker umamiTracker;

    // 广播相关常量
    public static final String ACTION_PHOTO_TAKEN = "tina.chat.PHOTO_TAKEN";
    /**
     * Receivers registered with LocalBroadcastManager for ACTION_PHOTO_TAKEN read this extra. Its
     * value is a data:image/jpeg;base64, prefix followed by base64 with no line breaks.
     */
    public static final String EXTRA_IMAGE_DATA = "imageData";

    /**
     * The transition override and the layout come first. The camera starts only once permission is
     * known, either right away or later from onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁用系统动画
        overridePendingTransition(0, 0);
        setContentView(R_2.layout.activity_custom_camera);

        umamiTracker = UmamiTracker.getInstance();
        umamiTracker.trackCustomEvent("/camera", "Camera Page", "Camera_Opened", null);

        // Views must be looked up before listeners are attached and before the camera binds to
        // previewView's surface provider.
        initializeViews();
        setButtonListeners();
        checkCameraPermission();
    }

    private void initializeViews() {
        header = findViewById(R_2.id.header);
        footer = findViewById(R_2.id.footer);
        previewView = findViewById(R_2.id.preview_view);
        btnClose = findViewById(R_2.id.btn_close);
        btnFlash = findViewById(R_2.id.btn_flash);
        btnCapture = findViewById(R_2.id.btn_capture);
        btnSwitchCamera = findViewById(R_2.id.btn_switch_camera);
        previewOverlay = findViewById(R_2.id.preview_overlay);
        ivPreview = findViewById(R_2.id.iv_preview);
        btnPreviewClose = findViewById(R_2.id.btn_preview_close);
        btnDownload = findViewById(R_2.id.btn_download);
        btnConfirm = findViewById(R_2.id.btn_confirm);
        btnShare = findViewById(R_2.id.btn_share);
    }

    /**
     * Each button routes to one private handler. The invoke* statics further down expose the same
     * handlers to other callers in the package.
     */
    private void setButtonListeners() {
        btnClose.setOnClickListener(v -> {
            umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-close-pressed", null);
            finishWithNoAnimation();
        });
        btnFlash.setOnClickListener(v -> toggleFlash());
        btnCapture.setOnClickListener(v -> captureImage());
        btnSwitchCamera.setOnClickListener(v -> switchCamera());
        btnPreviewClose.setOnClickListener(v -> hidePreview());
        btnDownload.setOnClickListener(v -> downloadImage());
        btnConfirm.setOnClickListener(v -> confirmPhoto());
        btnShare.setOnClickListener(v -> sharePhoto());
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which either starts the camera or
            // closes the screen on denial.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            startCamera();
        }
    }

    /**
     * getInstance returns a future. The listener runs bindCameraProvider on the main thread once
     * the provider is ready. This is called again on every lens switch.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> bindCameraProvider(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * Builds a fresh Preview and ImageCapture for the lens in lensFacing and binds both to this
     * activity's lifecycle. Any failure ends in a toast, and the fields keep whatever the last
     * successful bind left.
     */
    private void bindCameraProvider(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();

            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // Minimum-latency mode favours a quick shutter over image quality. The target rotation
            // is read from the display at bind time, and the decoder later applies whatever EXIF
            // orientation the saved file carries.
            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            // Unbinding first removes the previous lens's use cases, so switching lens replaces
            // the old binding instead of adding a second set to the same lifecycle.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this,
                    cameraSelector,
                    preview,
                    imageCapture);

            // 初始化闪光灯状态
            if (flashOn) {
                // The freshly built ImageCapture does not know the stored flag, so it is applied
                // here on each bind.
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            } else {
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
            updateFlashButtonState();

            umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-page-exposed", null);
            Log.d(TAG, "相机启动成功，镜头方向: " + (lensFacing == CameraSelector.LENS_FACING_BACK ? "后置" : "前置"));

        } catch (ExecutionException | InterruptedException | IllegalArgumentException | IllegalStateException e) {
            // bindToLifecycle throws the unchecked ones when no camera has the lens or binding fails.
            Log.e(TAG, "相机启动失败", e);
            Toast.makeText(this, "相机启动失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void captureImage() {
        // Guards against a tap before the first bind completes or after a failed bind.
        if (imageCapture == null) {
            Toast.makeText(this, "相机未就绪", Toast.LENGTH_SHORT).show();
            return;
        }

        // Records the flash state as it stands at the shutter press.
        umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-shutter-pressed",
                Map.of("flashMode", flashOn ? "on" : "off"));

        try {
            // 创建临时文件
            File photoFile = createImageFile();
            // Remembered before takePicture so sharePhoto can find the file later.
            currentPhotoPath = photoFile.getAbsolutePath();

            ImageCapture.OutputFileOptions outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(photoFile).build();

            // The callback runs on the main executor. It receives this activity and the file, and
            // it reads the lens facing at this moment.
            imageCapture.takePicture(outputFileOptions,
                    ContextCompat.getMainExecutor(this),
                    new CustomCameraSaveCallback(this, photoFile));

        } catch (IOException e) {
            Log.e(TAG, "创建图片文件失败", e);
            Toast.makeText(this, "创建文件失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes currentBitmap, not the file on disk, to the shared gallery as JPEG at quality 90.
     * Android 10 and later insert a MediaStore row and stream into it with no permission. Older
     * versions need WRITE_EXTERNAL_STORAGE; if it is missing they request it and return, and
     * onRequestPermissionsResult calls this method again on grant.
     */
    private void downloadImage() {
        if (currentBitmap == null) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Downloaded", null);

        try {
            // 检查Android版本以选择合适的存储API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 使用MediaStore API
                ContentResolver resolver = getContentResolver();
                // A null result means the resolver refused the row, which is reported as a save
                // failure below.
                Uri uri = insertAlbumImage(resolver);

                if (uri != null) {
                    // 使用try-with-resources确保OutputStream正确关闭
                    try (OutputStream fos = resolver.openOutputStream(uri)) {
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "图片保存成功: " + uri.toString());
                        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Success", null);
                    } catch (Exception ioException) {
                        Log.e(TAG, "保存图片失败", ioException);
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Failed", com.bumptech.glide.ErrorHelpers.errorProperties(ioException.getMessage()));
                    }
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "保存到相册失败");
                    umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Failed", com.bumptech.glide.ErrorHelpers.mediaStoreInsertFailed());
                }
            } else {
                // Android 9及以下使用传统方式
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE_PERMISSION);
                    return;
                }

                // insertImage writes the bitmap itself and returns the new content URI as a
                // string, or null on failure.
                String savedUrl = MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        currentBitmap,
                        "TinaChat_" + System.currentTimeMillis(),
                        "Tina Chat Camera Photo"
                );

                if (savedUrl != null) {
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "图片保存成功: " + savedUrl);
                    umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Success", null);
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "保存到相册失败");
                    umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Failed", com.bumptech.glide.ErrorHelpers.insertImageFailed());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "下载失败", e);
            Toast.makeText(this, "下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "Photo_Save_Failed",
                    Map.of("error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * Adds the MediaStore row the saved photo is written to; null when the insert fails.
     */
    static Uri insertAlbumImage(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "TinaChat_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "TinaChat");

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * Shares the file on disk through the <package>.fileprovider authority, so the recipient gets
     * the capture as CameraX saved it, not the downsampled or mirrored bitmap. getUriForFile
     * throws if the file lies outside the provider's configured paths; that exception is caught
     * below.
     */
    private void sharePhoto() {
        if (currentPhotoPath == null) {
            Toast.makeText(this, "照片路径为空", Toast.LENGTH_SHORT).show();
            return;
        }

        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "camera-photo_share-pressed", null);

        try {
            File photoFile = new File(currentPhotoPath);
            Uri photoUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    photoFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            // The read grant lets the chosen app open the content URI without holding a storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 显示分享选择器
            startActivity(Intent.createChooser(shareIntent, "分享照片"));

        } catch (Exception e) {
            Log.e(TAG, "分享失败", e);
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes currentBitmap, broadcasts it within the app, then closes the screen. The broadcast
     * is built while currentBitmap is still set, before finishing triggers onDestroy recycling it.
     */
    private void confirmPhoto() {
        if (currentBitmap == null) {
            Toast.makeText(this, "照片不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "camera-photo_confirm-pressed", null);

        // 将照片转换为Base64并通过广播发送
        String base64Data = "data:image/jpeg;base64," + bitmapToBase64(currentBitmap);

        // 发送广播
        Intent broadcastIntent = new Intent(ACTION_PHOTO_TAKEN);
        broadcastIntent.putExtra(EXTRA_IMAGE_DATA, base64Data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        Log.d(TAG, "发送照片事件: " + ACTION_PHOTO_TAKEN);

        finishWithNoAnimation();
    }

    /**
     * Re-encodes as JPEG at quality 90 and then as base64 with NO_WRAP, so no newlines break the
     * data URL. Base64 grows the data by about a third; for example, 300,000 JPEG bytes become
     * 400,000 characters.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        Log.d(TAG, "图片大小: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        Log.d(TAG, "Base64 数据大小: " + imageBytes.length + " 字节");
        try {
            baos.close();
        } catch (IOException e) {
            Log.e(TAG, "关闭输出流失败", e);
        }
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    private void toggleFlash() {
        // Has no effect before the first bind, so the flag cannot drift from a capture that does
        // not exist yet.
        if (imageCapture == null) return;

        // The new mode applies to the next capture. The flag is also stored so a later rebind can
        // restore it.
        flashOn = !flashOn;
        umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-flash_toggle-pressed",
                Map.of("isOn", flashOn));

        if (flashOn) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
        } else {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
        }

        updateFlashButtonState();
    }

    /**
     * Keeps the icon in step with flashOn. It is called after each toggle and after each bind.
     */
    private void updateFlashButtonState() {
        if (btnFlash != null) {
            if (flashOn) {
                btnFlash.setBackground(getResources().getDrawable(R_2.drawable.camera_flashlight_on));
            } else {
                btnFlash.setBackground(getResources().getDrawable(R_2.drawable.camera_flashlight_off));
            }
        }
    }

    /**
     * The event records the lens before the flip. The camera is then rebound from scratch, and
     * lensFacing keeps the new value even if that bind fails.
     */
    private void switchCamera() {
        umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-flip-pressed",
                Map.of("fromPosition", lensFacing == CameraSelector.LENS_FACING_BACK ? "back" : "front"));
        lensFacing = (lensFacing == CameraSelector.LENS_FACING_BACK)
                ? CameraSelector.LENS_FACING_FRONT
                : CameraSelector.LENS_FACING_BACK;
        startCamera();
    }

    /**
     * Creates the temp file in the app-specific Pictures directory with a prefix built from a
     * seconds-resolution timestamp. createTempFile adds random characters, so two shots in the
     * same second still get distinct names. When getExternalFilesDir returns null, createTempFile
     * uses the system temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
    }

    /**
     * Package-private accessors used by CustomCameraSaveCallback.
     */
    UmamiTracker getUmamiTracker() {
        return umamiTracker;
    }

    int getLensFacing() {
        return lensFacing;
    }

    /**
     * Only swaps the reference; any previous bitmap is not recycled here.
     */
    void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    /**
     * 从文件路径解码并压缩 Bitmap，避免 OOM 并支持 EXIF 旋转
     */
    Bitmap decodeSampledBitmapFromPath(String imagePath, boolean isFrontCamera) {
        // Returns null when the file is missing, cannot be decoded, or any exception occurs. If
        // memory runs out during the transform, it returns the decoded bitmap without rotation or
        // mirroring.
        try {
            Log.d(TAG, "开始处理图片: " + imagePath + ", 前置相机: " + isFrontCamera);

            // 检查图片文件大小
            File imageFile = new File(imagePath);
            if (!imageFile.exists() || !imageFile.isFile()) {
                Log.e(TAG, "图片文件不存在: " + imagePath);
                return null;
            }
            Log.d(TAG, "图片文件大小: " + imageFile.length() + " 字节");

            // 获取屏幕尺寸用于压缩
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            Log.d(TAG, "屏幕尺寸: " + screenWidth + "x" + screenHeight);

            // 第一步：只读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            Log.d(TAG, "原始图片尺寸: " + originalWidth + "x" + originalHeight);

            // 计算压缩比例（压缩到屏幕大小的2倍以内）
            int maxDimension = Math.max(screenWidth, screenHeight) * 2;
            int scale = 1;
            // Rounding can leave scale at 1 even past the limit; for example, 5000 / 4800 rounds
            // to 1.
            if (originalWidth > maxDimension || originalHeight > maxDimension) {
                scale = Math.max(
                        Math.round((float) originalWidth / maxDimension),
                        Math.round((float) originalHeight / maxDimension)
                );
                Log.d(TAG, "计算缩放比例: " + scale);
            }

            // 读取 EXIF 旋转信息
            int rotationDegrees = 0;
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Only a rotation is taken from EXIF: transpose and transverse map to 90 and 270,
                // vertical flip to 180, and horizontal flip or an unknown value to 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        rotationDegrees = 270;
                        break;
                    default:
                        rotationDegrees = 0;
                        break;
                }
                Log.d(TAG, "EXIF 旋转角度: " + rotationDegrees);
            } catch (IOException e) {
                // If the EXIF read fails, rotation stays 0 and decoding continues.
                Log.e(TAG, "读取 EXIF 信息失败", e);
            }

            // 第二步：实际加载压缩后的图片
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; for example, 6000x4500
            // takes about 54 MB rather than 108 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用更小的内存格式
            options.inDither = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            if (bitmap == null) {
                Log.e(TAG, "图片解码失败");
                return null;
            }
            Log.d(TAG, "解码后图片尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());

            // 创建变换矩阵
            Matrix matrix = new Matrix();

            // 第三步：应用旋转
            if (rotationDegrees != 0) {
                // Rotation goes into the matrix first, so the mirror step below acts on the
                // upright image.
                matrix.postRotate(rotationDegrees);
                Log.d(TAG, "应用旋转: " + rotationDegrees + " 度");
            }

            // 第四步：应用镜像（前置摄像头需要水平镜像）
            if (isFrontCamera) {
                // Applied after the rotation, this flips the upright image left to right.
                matrix.postScale(-1, 1);
                Log.d(TAG, "应用前置摄像头镜像翻转");
            }

            // 应用旋转矩阵
            try {
                // createBitmap may hand back the same object when the matrix is identity, which is
                // why the recycle below checks for that.
                Bitmap transformedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix,
                        true); // filter = true 提高质量

                // 释放原始 bitmap
                if (transformedBitmap != bitmap) {
                    bitmap.recycle();
                }

                Log.d(TAG, "最终图片尺寸: " + transformedBitmap.getWidth() + "x" + transformedBitmap.getHeight() +
                        ", 前置摄像头: " + isFrontCamera);
                return transformedBitmap;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "创建变换后的 Bitmap 时内存不足", e);
                return bitmap;
            }

        } catch (Exception e) {
            Log.e(TAG, "处理图片失败", e);
            return null;
        }
    }

    /**
     * Swaps the camera views for the overlay while the camera stays bound behind it. A null bitmap
     * only produces a toast and leaves the camera views showing.
     */
    void showPreview(Bitmap bitmap) {
        Log.d(TAG, "开始显示预览，bitmap: " + (bitmap != null ? "非空" : "空"));

        if (bitmap == null) {
            Log.e(TAG, "预览失败：bitmap 为 null");
            Toast.makeText(this, "预览失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Track camera preview page exposure
        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "camera-photo_preview-exposed", null);

        try {
            // 隐藏相机界面元素
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }
            if (previewView != null) {
                previewView.setVisibility(View.GONE);
            }

            // 显示预览覆盖层
            if (previewOverlay != null) {
                previewOverlay.setVisibility(View.VISIBLE);
            }

            // 设置预览图片
            if (ivPreview != null) {
                // CENTER_CROP fills the view and trims whichever edges overflow the aspect ratio.
                ivPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivPreview.setImageBitmap(bitmap);
                Log.d(TAG, "预览图片设置成功，尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            } else {
                Log.e(TAG, "预览失败：ivPreview 为 null");
            }
        } catch (Exception e) {
            Log.e(TAG, "显示预览时发生异常", e);
            Toast.makeText(this, "预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses showPreview and recycles currentBitmap, so download and confirm report a missing
     * photo until the next capture.
     */
    private void hidePreview() {
        umamiTracker.trackCustomEvent("/camera/preview", "Camera Preview", "camera-photo_preview-close-pressed", null);
        // 隐藏预览覆盖层
        previewOverlay.setVisibility(View.GONE);

        // 显示相机界面元素
        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);

        // 清理当前bitmap
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * Handles both request codes: a camera denial closes the screen, a storage grant reruns
     * downloadImage, and a storage denial only shows a toast. An empty grantResults, as when the
     * request is cancelled, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
                finishWithNoAnimation();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadImage();
            } else {
                Toast.makeText(this, "需要存储权限才能保存图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview overlay is visible, back returns to the camera rather than closing the
        // screen.
        if (previewOverlay.getVisibility() == View.VISIBLE) {
            hidePreview();
            // 返回相机界面，不关闭页面
            return;
        } else {
            finishWithNoAnimation();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Frees the last decoded photo. The camera use cases were bound to this activity's
        // lifecycle.
        super.onDestroy();
        // 清理当前bitmap
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    // 供 CustomCameraClickRouter / MultiTaskRunnable 调用的入口
    static void invokeCloseClick(CustomCameraActivity activity, View view) {
        // Mirrors the close button's listener: it logs the event, then finishes. The view argument
        // is not read by any of these entry points.
        activity.umamiTracker.trackCustomEvent("/camera", "Camera Page", "camera-close-pressed", null);
        activity.finishWithNoAnimation();
    }

    static void invokeToggleFlash(CustomCameraActivity activity, View view) {
        activity.toggleFlash();
    }

    static void invokeCaptureImage(CustomCameraActivity activity, View view) {
        activity.captureImage();
    }

    static void invokeSwitchCamera(CustomCameraActivity activity, View view) {
        activity.switchCamera();
    }

    static void invokeHidePreview(CustomCameraActivity activity, View view) {
        activity.hidePreview();
    }

    static void invokeDownloadImage(CustomCameraActivity activity, View view) {
        activity.downloadImage();
    }

    static void invokeConfirmPhoto(CustomCameraActivity activity, View view) {
        activity.confirmPhoto();
    }

    static void invokeSharePhoto(CustomCameraActivity activity, View view) {
        activity.sharePhoto();
    }

    /**
     * Binds with a future supplied by the caller instead of waiting through startCamera's
     * listener. If the future has not completed, get blocks the calling thread.
     */
    static void invokeStartCamera(CustomCameraActivity activity, ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        activity.bindCameraProvider(cameraProviderFuture);
    }

    /**
     * Zero transitions after finish suppress the close animation, matching the one skipped in
     * onCreate.
     */
    private void finishWithNoAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }


}
