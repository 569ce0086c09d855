/*
 * Bridges the web view to a native camera screen and the device gallery. openCamera runs a chain
 * of permission checks through PermissionRequest callbacks: camera first, then photos. The pending
 * call is parked in savedCall so whichever callback ends the chain can resolve it and clear it.
 * Denials go through onPermissionDenied to a settings alert. The receiver registered in load stays
 * active until handleOnDestroy. getLatestPhoto reads the media store on a worker thread and
 * returns a downscaled JPEG data URL.
 */
package tina.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import permissioncallback.PermissionCallback;
import permissions.PermissionRequest;

/**
 * Capacitor plugin that opens the camera screen, checks and requests camera and photos
 * permissions, and returns the newest gallery image. Photos taken in CustomCameraActivity reach
 * the web side later as the "photoTaken" event, not through the openCamera result.
 */
@CapacitorPlugin(name = "CameraPlugin")
public class CameraPlugin extends Plugin {

    private static final String TAG = "CameraPlugin";
    /**
     * Set in load and cleared in handleOnDestroy, so getInstance returns null before load and
     * after destroy.
     */
    private static CameraPlugin instance;
    /**
     * The one pending call shared by openCamera and requestPermissions. Each callback fetches it
     * with getSavedCall, resolves it and nulls it, so it resolves once. A new request made before
     * a callback runs replaces the earlier one.
     */
    private PluginCall savedCall;
    private BroadcastReceiver photoTakenReceiver;

    @Override
    public void load() {
        Log.d(TAG, "CameraPlugin正在加载...");
        // Published before the receiver is registered, so getInstance is usable by the time a
        // broadcast can arrive.
        instance = this;

        // 注册广播接收器
        registerPhotoTakenReceiver();

        Log.d(TAG, "CameraPlugin加载完成");
    }

    @Override
    public void handleOnDestroy() {
        Log.d(TAG, "CameraPlugin正在销毁...");
        if (photoTakenReceiver != null) {
            // Unregistering drops LocalBroadcastManager's reference to the receiver, which holds
            // this plugin. Nulling the field keeps a second destroy from unregistering again.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoTakenReceiver);
            photoTakenReceiver = null;
        }
        instance = null;
        super.handleOnDestroy();
    }

    private void registerPhotoTakenReceiver() {
        photoTakenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "收到广播: " + intent.getAction());
                if ("tina.chat.PHOTO_TAKEN".equals(intent.getAction())) {
                    String imageData = intent.getStringExtra("imageData");
                    Log.d(TAG, "收到照片事件，imageData 长度: " + (imageData != null ? imageData.length() : 0));

                    // A broadcast without imageData is logged and dropped, and no event reaches
                    // the web side.
                    if (imageData != null) {
                        Log.d(TAG, "发送 photoTaken 事件到 Web 端");
                        JSObject ret = new JSObject();
                        ret.put("imageData", imageData);
                        // Delivered to web listeners registered for "photoTaken" with the payload
                        // {imageData}.
                        notifyListeners("photoTaken", ret);
                        Log.d(TAG, "photoTaken 事件已发送");
                    } else {
                        Log.e(TAG, "imageData 为空");
                    }
                }
            }
        };

        // Registered with LocalBroadcastManager, so only in-process senders using the same manager
        // and the exact action string reach it.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(photoTakenReceiver, new IntentFilter("tina.chat.PHOTO_TAKEN"));
        Log.d(TAG, "广播接收器已注册");
    }

    public static CameraPlugin getInstance() {
        return instance;
    }

    /**
     * READ_MEDIA_IMAGES exists from Android 13; before it, gallery images are read under
     * READ_EXTERNAL_STORAGE.
     */
    static String photosPermission() {
        // On API 33 and above this returns READ_MEDIA_IMAGES; below it returns
        // READ_EXTERNAL_STORAGE. Every check and request in this class uses it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Checks camera permission first, then the photos permission, then starts the camera activity.
     * The call resolves with no data on every path, including denial, so callers must listen for
     * "photoTaken" to get the image.
     */
    @PluginMethod
    public void openCamera(PluginCall call) {
        Log.d(TAG, "收到打开相机请求");

        // Both states are read up front. The branches below then pick the first missing
        // permission: camera, then photos, else open directly.
        boolean cameraGranted = PermissionRequest.isGranted(getContext(), Manifest.permission.CAMERA);
        boolean storageGranted = PermissionRequest.isGranted(getContext(), photosPermission());

        if (!cameraGranted) {
            Log.d(TAG, "相机权限未授予，请求权限");
            // Kept so the asynchronous callback can resolve the call after the dialog.
            savedCall = call;
            PermissionRequest request = new PermissionRequest(getActivity());
            request.addPermission(Manifest.permission.CAMERA);
            request.request(new PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // A grant does not resolve the call here. The chain continues to the photos
                    // check, and that step or its callbacks resolve savedCall.
                    onCameraPermissionGranted(CameraPlugin.this);
                }

                @Override
                public void onDenied(List<String> permissions, boolean allDenied) {
                    Log.d(TAG, "用户拒绝相机权限");
                    onPermissionDenied(CameraPlugin.this);
                    if (getSavedCall(CameraPlugin.this) != null) {
                        getSavedCall(CameraPlugin.this).resolve();
                        clearSavedCall(CameraPlugin.this);
                    }
                }
            });
        } else if (!storageGranted) {
            Log.d(TAG, "存储权限未授予，请求权限");
            savedCall = call;
            requestStoragePermission();
        } else {
            Log.d(TAG, "相机和存储权限已授予，打开相机");
            dispatchTakePictureIntent();
            // Resolves immediately after starting the activity. The photo arrives later through
            // the receiver.
            call.resolve();
        }
    }

    /**
     * These static helpers take the plugin explicitly, so the anonymous callbacks can reach
     * private members through them.
     */
    public static void onCameraPermissionGranted(CameraPlugin instance) {
        instance.checkStoragePermissionAndOpenCamera();
    }

    public static void onStoragePermissionGranted(CameraPlugin instance) {
        instance.dispatchTakePictureIntent();
    }

    private void checkStoragePermissionAndOpenCamera() {
        // The photos permission may already be held after a camera grant. In that case the camera
        // opens and the saved call resolves without a second dialog.
        if (!PermissionRequest.isGranted(getContext(), photosPermission())) {
            requestStoragePermission();
        } else {
            dispatchTakePictureIntent();
            if (savedCall != null) {
                savedCall.resolve();
                savedCall = null;
            }
        }
    }

    private void requestStoragePermission() {
        PermissionRequest request = new PermissionRequest(getActivity());
        request.addPermission(photosPermission());
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                Log.d(TAG, "用户授予存储权限");
                // The camera activity is started before the saved call is resolved.
                onStoragePermissionGranted(CameraPlugin.this);
                if (getSavedCall(CameraPlugin.this) != null) {
                    getSavedCall(CameraPlugin.this).resolve();
                    clearSavedCall(CameraPlugin.this);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean allDenied) {
                Log.d(TAG, "用户拒绝存储权限");
                // On denial the alert may appear, the camera is not opened, and the call still
                // resolves with no data.
                onPermissionDenied(CameraPlugin.this);
                if (getSavedCall(CameraPlugin.this) != null) {
                    getSavedCall(CameraPlugin.this).resolve();
                    clearSavedCall(CameraPlugin.this);
                }
            }
        });
    }

    public static PluginCall getSavedCall(CameraPlugin instance) {
        return instance.savedCall;
    }

    public static void clearSavedCall(CameraPlugin instance) {
        instance.savedCall = null;
    }

    private void dispatchTakePictureIntent() {
        try {
            // Class.forName confirms the activity class loads. Any failure, including a failed
            // startActivity, is only logged and never reaches the caller.
            Class.forName(CustomCameraActivity.class.getName());
            Log.d(TAG, "CustomCameraActivity 类存在: " + CustomCameraActivity.class.getName());

            Intent intent = new Intent(getContext(), CustomCameraActivity.class);
            Log.d(TAG, "启动 CustomCameraActivity: " + intent.toString());
            getActivity().startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "CustomCameraActivity 类不存在: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "启动 CustomCameraActivity 失败: " + e.getMessage(), e);
        }
    }

    private void showPermissionDeniedAlert() {
        // Both permissions are read again when the alert would show. The dialog appears only if at
        // least one is still missing.
        boolean cameraGranted = PermissionRequest.isGranted(getContext(), Manifest.permission.CAMERA);
        boolean storageGranted = PermissionRequest.isGranted(getContext(), photosPermission());

        // 只有当真正拒绝时才弹出对话框
        if (cameraGranted && storageGranted) {
            Log.d(TAG, "权限已授予，不显示提示对话框");
            return;
        }

        // Not cancelable, so the user must pick one of the two buttons. The negative button does
        // nothing beyond the dialog's own dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("权限被拒绝")
                .setMessage("需要相机和相册权限才能使用拍照功能，请前往设置页面开启权限。")
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> ignoreDialogClick(dialog, which))
                .setPositiveButton("前往设置", (dialog, which) -> openAppSettingsFromDialog(this, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void onPermissionDenied(CameraPlugin instance) {
        instance.showPermissionDeniedAlert();
    }

    private static void ignoreDialogClickHelper(DialogInterface dialog, int which) {
        // 忽略对话框的点击事件处理
    }

    public static void ignoreDialogClick(DialogInterface dialog, int which) {
        ignoreDialogClickHelper(dialog, which);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens the system details screen for this app's package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        getActivity().startActivity(intent);
    }

    public static void openAppSettingsFromDialog(CameraPlugin instance, DialogInterface dialog, int
            which) {
        instance.openAppSettings(dialog, which);
    }

    @Override
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        savedCall = call;
        PermissionRequest request = new PermissionRequest(getActivity());
        request.addPermission(Manifest.permission.CAMERA);
        request.addPermission(photosPermission());
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                JSObject result = new JSObject();
                result.put("camera", PermissionRequest.isGranted(CameraPlugin.this.getContext(), Manifest.permission.CAMERA) ? "granted" : "denied");
                result.put("photos", PermissionRequest.isGranted(CameraPlugin.this.getContext(), photosPermission()) ? "granted" : "denied");
                if (getSavedCall(CameraPlugin.this) != null) {
                    getSavedCall(CameraPlugin.this).resolve(result);
                    clearSavedCall(CameraPlugin.this);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean allDenied) {
                JSObject result = new JSObject();
                result.put("camera", PermissionRequest.isGranted(CameraPlugin.this.getContext(), Manifest.permission.CAMERA) ? "granted" : "denied");
                result.put("photos", PermissionRequest.isGranted(CameraPlugin.this.getContext(), photosPermission()) ? "granted" : "denied");
                if (getSavedCall(CameraPlugin.this) != null) {
                    getSavedCall(CameraPlugin.this).resolve(result);
                    clearSavedCall(CameraPlugin.this);
                }
            }
        });
    }

    @Override
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        // Reports only "granted" or "denied" for each permission; this code has no "prompt" state.
        JSObject result = new JSObject();
        boolean cameraGranted = PermissionRequest.isGranted(getContext(), Manifest.permission.CAMERA);
        boolean storageGranted = PermissionRequest.isGranted(getContext(), photosPermission());

        result.put("camera", cameraGranted ? "granted" : "denied");
        result.put("photos", storageGranted ? "granted" : "denied");
        call.resolve(result);
    }

    /** 响应 WebView 的 getLatestPhoto 调用，返回最新相册照片。 */
    @PluginMethod
    public void getLatestPhoto(PluginCall call) {
        // Without the photos permission, the call resolves at once with {data: null} and without
        // the identifier or creationDate keys. No permission is requested.
        if (!PermissionRequest.isGranted(getContext(), photosPermission())) {
            JSObject empty = new JSObject();
            empty.put("data", (Object) null);
            call.resolve(empty);
            return;
        }
        // The options fall back to a longest side of 800 px and JPEG quality 85.
        int maxDim = call.getInt("maxDimension", 800);
        int quality = call.getInt("quality", 85);
        // Decoding runs off the calling thread, and the call is resolved from that worker thread.
        new Thread(() -> call.resolve(queryLatestPhoto(maxDim, quality))).start();
    }

    private JSObject queryLatestPhoto(int maxDim, int quality) {
        // Defaults are filled in first, so every early return and every caught exception yields
        // data null and empty identifier and creationDate.
        JSObject ret = new JSObject();
        ret.put("data", (Object) null);
        ret.put("identifier", "");
        ret.put("creationDate", "");

        Uri collection;
        // From API 29 the collection is taken for VOLUME_EXTERNAL; earlier releases use
        // EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
        };
        // Sorted newest first by DATE_ADDED, so the first row is the latest image.
        String sort = MediaStore.Images.Media.DATE_ADDED + " DESC";

        try (Cursor cursor = getContext().getContentResolver().query(collection, projection, null, null, sort)) {
            // An empty gallery or a null cursor returns the defaults.
            if (cursor == null || !cursor.moveToFirst()) return ret;

            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            long dateAddedSec = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            Uri uri = ContentUris.withAppendedId(collection, id);

            // 按采样率解码缩放，再重新输出 Bitmap 压 JPEG
            InputStream boundsStream = getContext().getContentResolver().openInputStream(uri);
            if (boundsStream == null) return ret;
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The first pass reads only the image size without allocating pixels. That pass
            // consumes its stream, so a second stream is opened for the real decode.
            boundsOptions.inJustDecodeBounds = true;
            try (InputStream in = boundsStream) {
                BitmapFactory.decodeStream(in, null, boundsOptions);
            }
            // The sample size doubles until both sides fit within maxDim. For a 4000×3000 image
            // and maxDim 800, 4000 shrinks to 2000, then 1000, then 500, so sample is 8 and the
            // result is about 500×375. A failed bounds decode leaves the sizes at -1, so sample
            // stays 1.
            int sample = 1;
            int w = boundsOptions.outWidth, h = boundsOptions.outHeight;
            while (w / sample > maxDim || h / sample > maxDim) sample *= 2;

            InputStream pixelStream = getContext().getContentResolver().openInputStream(uri);
            if (pixelStream == null) return ret;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The decoder subsamples while reading, so the full-size bitmap never exists in
            // memory.
            decodeOptions.inSampleSize = sample;
            Bitmap bm;
            try (InputStream in = pixelStream) {
                bm = BitmapFactory.decodeStream(in, null, decodeOptions);
            }
            // If the pixel decode fails, the defaults are returned.
            if (bm == null) return ret;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality falls in Bitmap.compress's 0–100 range. The bitmap is recycled once its
            // bytes are in out.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bm.recycle();

            // NO_WRAP keeps line breaks out of the data URL.
            String b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            ret.put("data", "data:image/jpeg;base64," + b64);
            ret.put("identifier", String.valueOf(id));
            // DATE_ADDED is in seconds, so it is scaled to milliseconds; 1,500 s becomes
            // "1500000".
            ret.put("creationDate", String.valueOf(dateAddedSec * 1000L));
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "getLatestPhoto 失败: " + e.getMessage(), e);
            return ret;
        }
    }

    /**
     * Public but not a plugin method, so only native code can call it. It emits "testEvent" with
     * {test: "hello"}.
     */
    public void testSendEvent() {
        Log.d(TAG, "测试发送事件到 Web 端");
        JSObject ret = new JSObject();
        ret.put("test", "hello");
        notifyListeners("testEvent", ret);
    }
}
