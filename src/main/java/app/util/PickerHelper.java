/*
 * Lets one class play many roles, chosen by the int `type` set at construction and the object
 * stored in `delegate`. Depending on the call, that object is treated as an InputStream, a
 * ByteBuffer, SharedPreferences, a ContentResolver, a picker fragment, a dialog, a photo view or a
 * location core. Glide uses it as a header reader and skipper, a buffer rewinder and a loader or
 * fetcher factory. It also works as a picker fragment's camera and result callback and as a
 * location service binder. A caller must pair each method with a delegate of the matching runtime
 * type, or the cast inside that method throws ClassCastException.
 */
package app.util;

import app.callback.SelectCallback;
import app.crypto.PickerUtils;
import app.dialog.PopupDialog;
import app.format.TimeFormat;
import app.fragment.PickerFragment;
import app.image.ByteReader;
import app.listener.DismissListener;
import app.loader.DirectLoader;
import app.location.LocationOption;
import app.media.MediaItem;
import app.model.AssetFetcherFactory;
import app.model.LocalResourceLoader;
import app.model.Loader;
import app.model.LoaderFactory;
import app.model.LoaderRegistry;
import app.model.UriFetcherFactory;
import app.model.UriStreamLoader;
import app.permission.PermissionCallback;
import app.permission.Permissions;
import app.photo.PhotoAttacher;
import app.platform.CameraFiles;
import app.platform.SdkVersionUtils;
import app.sensor.ApsConfig;
import app.sensor.ApsCore;
import app.sensor.ApsExecutor;
import app.sensor.ApsVersion;
import app.sensor.ConfigHolder;
import app.sensor.KeyTask;
import app.theme.DialogHost;
import app.theme.SystemSelectFragment;
import app.transcode.TranscoderEntry;
import app.widget.ViewCallback;
import executor.MultiFactoryHolder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import com.amap.api.location.APSService;
import com.bumptech.glide.load.data.LocalUriFetcher;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser$Reader$EndOfFileException;
import com.luck.picture.lib.service.ForegroundService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class PickerHelper implements
        SelectCallback,
        LoaderFactory,
        AssetFetcherFactory,
        UriFetcherFactory,
        ByteReader,
        ActivityResultCallback,
        DismissListener,
        ViewCallback,
        com.bumptech.glide.load.data.DataRewinder,
        PermissionCallback {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object. The
     * instance is created with type 0, so its delegate stays null.
     */
    public static volatile PickerHelper instance;
    /**
     * Only buildLoader switches on this tag; the other methods just cast `delegate` and rely on
     * the caller having chosen a matching one.
     */
    public final int type;
    public Object delegate;

    public PickerHelper(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Types 1, 4 and 17 get a fresh container: a list that findSubclasses iterates, an
     * insertion-ordered set, or a MultiFactoryHolder(12) that buildLoader's default branch casts.
     * Any other type leaves `delegate` null.
     */
    public PickerHelper(final int type) {
        this.type = type;
        switch (type) {
            case 1:
                delegate = new ArrayList();
                return;

            case 4:
                delegate = new LinkedHashSet();
                return;

            case 17:
                delegate = new MultiFactoryHolder(12);
                return;
        }
    }

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two threads that both passed the first check from each creating one.
     */
    public static PickerHelper getInstance() {
        if (instance == null) {
            synchronized (PickerHelper.class) {
                if (instance == null) {
                    instance = new PickerHelper(0);
                }
            }
        }
        return instance;
    }

    /**
     * Builds an ApsCore with every field cleared, empty client and callback maps and firstRequest
     * set to true. It then stores the service's application context in it, which onBind reads. The
     * core's handler is left null here.
     */
    public PickerHelper(APSService service) {
        this.type = 10;
        delegate = null;
        Context applicationContext = service.getApplicationContext();
        ApsCore core = new ApsCore();
        core.enabled = false;
        core.bound = false;
        core.callback = null;
        core.startTime = 0L;
        core.client = null;
        core.listener = null;
        core.handler = null;
        core.context = null;
        core.messenger = null;
        core.option = null;
        core.clientMap = new HashMap();
        core.lastLocation = null;
        core.lastTime = 0L;
        core.intervalTime = 0L;
        core.requestTime = 0L;
        core.callbackMap = new HashMap();
        core.thread = null;
        core.firstRequest = true;
        core.packageName = "";
        core.looper = null;
        core.locationOption = new LocationOption();
        core.context = applicationContext;
        delegate = core;
    }

    @Override
    public void onDismiss() {
        // A null host means there is nothing to dismiss, so the call does nothing.
        DialogHost host = ((PopupDialog) this.delegate).host;
        if (host != null) {
            host.dismiss();
        }
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher buildUriFetcher(Uri uri) {
        // The delegate must be a ContentResolver; the fetcher opens the given URI through it.
        return new LocalUriFetcher(1, uri, (ContentResolver) delegate);
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher buildAssetFetcher(AssetManager assetManager, String assetPath) {
        return new com.bumptech.glide.load.data.AssetPathFetcher(assetManager, assetPath, 1);
    }

    @Override
    public int readBytes(byte[] buffer, int byteCount) throws IOException {
        // A single InputStream.read may return fewer bytes than asked, so the loop repeats until
        // byteCount is filled or EOF. For example, asking for 10 and getting 6 then 4 returns 10.
        int totalRead = 0;
        int read = 0;
        while (totalRead < byteCount && (read = ((InputStream) delegate).read(buffer, totalRead, byteCount - totalRead)) != -1) {
            totalRead += read;
        }
        // Only an EOF with nothing read throws; a partial read followed by EOF returns the short
        // count, such as 3. Because `read` starts at 0, a byteCount of 0 returns 0 without
        // throwing.
        if (totalRead == 0 && read == -1) {
            throw new DefaultImageHeaderParser$Reader$EndOfFileException();
        }
        return totalRead;
    }

    @Override
    public short readUnsignedByte() throws IOException {
        // InputStream.read returns 0..255 or -1, so a non-negative value fits a short as an
        // unsigned byte.
        int value = ((InputStream) delegate).read();
        if (value != -1) {
            return (short) value;
        }

        throw new DefaultImageHeaderParser$Reader$EndOfFileException();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Big-endian: the left call runs first and becomes the high byte, so 0x12 then 0x34 gives
        // 0x1234. EOF on either byte throws.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    @Override
    public Object rewindAndGet() {
        // Resetting the position to 0 lets the next reader see the buffer from the start; the
        // limit is left as it is.
        ByteBuffer buffer = (ByteBuffer) delegate;
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public long skip(long count) throws IOException {
        // A negative count skips nothing and leaves the stream untouched.
        if (count < 0) {
            return 0;
        }

        // For example, with count 100, skip returns 60 and then 0; the probe read consumes one
        // byte, leaving 39. If the next probe hits EOF, the method returns 61.
        long skippedBytesLoop = count;
        while (skippedBytesLoop > 0) {
            long isSkippedBytes = ((InputStream) delegate).skip(skippedBytesLoop);
            if (isSkippedBytes > 0) {
                skippedBytesLoop -= isSkippedBytes;
            } else // Skip may return 0 without being at the end of the stream, so a single byte
            // is read to tell whether the input stream has reached EOF or not.
                if (((InputStream) delegate).read() == -1) {
                    // We've reached EOF.
                    break;
                } else {
                    skippedBytesLoop--;
                }
        }
        // The number of bytes actually skipped.
        return count - skippedBytesLoop;
    }

    @Override
    public Loader buildLoader(LoaderRegistry registry) {
        // 11 needs an AssetManager delegate, 12 Resources, 13 none; every other type is cast to
        // MultiFactoryHolder.
        switch (type) {
            case 11:
                return new LocalResourceLoader((AssetManager) delegate, this);
            case 12:
                // For type 12 the registry supplies the Uri-to-AssetFileDescriptor loader, and the
                // Resources-based loader is built on top of it.
                Loader uriLoader = registry.build(Uri.class, AssetFileDescriptor.class);
                return new LocalResourceLoader((Resources) delegate, uriLoader);
            case 13:
                return new UriStreamLoader(this);
            default:
                return new DirectLoader((MultiFactoryHolder) delegate);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onActivityResult(Object result) {
        // A null result and a failed selection both end in onCancel. The result is dispatched only
        // when confirmSelect returns 0.
        Uri uri = (Uri) result;
        PickerFragment fragment = (SystemSelectFragment) this.delegate;
        if (uri != null) {
            String fullPath = uri.toString();
            MediaItem media = fragment.buildMedia(fullPath);
            // On scoped storage the media keeps the path built from the URI string; otherwise it
            // switches to the resolved realPath.
            media.path = SdkVersionUtils.isScopedStorage() ? media.path : media.realPath;
            boolean selected = fragment.confirmSelect(media, false) == 0;
            if (selected) {
                fragment.dispatchResult();
                return;
            }
        }
        fragment.onCancel();
    }

    /**
     * Reads string extras from the binding intent. A non-empty "a" is stored as
     * ConfigHolder.configKey, and a KeyTask is queued on the shared executor if the core has a
     * context. "b" is copied as it is, and "d" only when non-empty. "as" equal to "true" sends
     * message 9 to the core handler after 100 ms. The returned binder wraps that same handler.
     */
    public IBinder onBind(Intent intent) {
        ApsCore core = (ApsCore) delegate;
        core.getClass();
        String keyHiview = intent.getStringExtra("a");
        if (!TextUtils.isEmpty(keyHiview)) {
            int hiviewId = ApsVersion.code;
            Context context = core.context;
            if (!TextUtils.isEmpty(keyHiview)) {
                ConfigHolder.configKey = keyHiview;
                if (context != null) {
                    KeyTask task = new KeyTask(context, keyHiview);
                    ApsExecutor.shared.submit(task);
                }
            }
        }
        // This is overwritten even when the extra is absent, which leaves it null.
        ConfigHolder.configName = intent.getStringExtra("b");
        String t_key = intent.getStringExtra("d");
        if (!TextUtils.isEmpty(t_key)) {
            ApsConfig.optionValue = t_key;
        }
        String value = intent.getStringExtra("as");
        if ("true".equals(value)) {
            Handler handler = core.handler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(9, 100);
            }
        }

        return new Messenger(core.handler).getBinder();
    }

    /**
     * If output already accepts input, the result is just [output] and the registered entries are
     * not checked. Otherwise it collects each entry's toClass where fromClass accepts input and
     * toClass is a subtype of output, without duplicates and in list order. For example, with
     * input Integer and output CharSequence, an Object-to-String entry contributes String. It
     * shares this object's monitor with the preference methods.
     */
    public synchronized ArrayList findSubclasses(Class input, Class output) {
        ArrayList result = new ArrayList();
        if (output.isAssignableFrom(input)) {
            result.add(output);
            return result;
        }
        Iterator iterator = ((ArrayList) delegate).iterator();
        while (iterator.hasNext()) {
            TranscoderEntry entry = (TranscoderEntry) iterator.next();
            boolean isParentClass = entry.fromClass.isAssignableFrom(input);
            boolean isChildClass = output.isAssignableFrom(entry.toClass);
            if (isParentClass && isChildClass && !result.contains(entry.toClass)) {
                result.add(entry.toClass);
            }
        }
        return result;
    }

    /**
     * An absent key gives 0L. The contains check and the read run under one lock so a concurrent
     * put on this object cannot fall between them.
     */
    public Long getLongPref(String key) {
        synchronized (this) {
            if (!((SharedPreferences) delegate).contains(key)) {
                return 0L;
            }
            return ((SharedPreferences) delegate).getLong(key, 0L);
        }
    }

    /**
     * Zooming in is allowed only while the current scale is below maxScale, while zooming out (a
     * factor below 1) always applies. For example, with maxScale 3 and a scale of 3, a factor of
     * 1.2 is ignored and 0.8 is applied.
     */
    public void applyScale(float scaleFactor, float focusX, float focusY) {
        PhotoAttacher view = (PhotoAttacher) this.delegate;
        if (view.getScale() < view.maxScale || scaleFactor < 1f) {
            view.scaleMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            view.applyMatrix();
        }
    }

    public String getStringPref(String key) {
        synchronized (this) {
            // An absent key gives "" rather than null.
            return ((SharedPreferences) delegate).contains(key) ? ((SharedPreferences) delegate).getString(key, null) : "";
        }
    }

    @Override
    public void openCamera() {
        PickerFragment picker = (PickerFragment) delegate;
        // Nothing happens once the fragment's activity is destroyed, or when no installed activity
        // can handle the capture intent.
        if (!PickerUtils.isDestroyed(picker.getActivity())) {
            picker.onBeforeCamera();
            picker.config.getClass();
            Intent intentCapture = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intentCapture.resolveActivity(picker.getActivity().getPackageManager()) != null) {
                picker.getAppContext();
                picker.config.getClass();
                String serviceState = ForegroundService.a;
                Context context = picker.getAppContext();
                String mimeType = picker.config.cameraPath;
                // The file name stem is the current millisecond time joined to cameraPath, so 123
                // and "a.jpg" give "123_a.jpg". It is empty when cameraPath is empty.
                String suffix = TextUtils.isEmpty(mimeType)
                        ? ""
                        : System.currentTimeMillis() + "_" + mimeType;
                Uri photoUri = null;
                int requestCamera = 909;
                // On scoped storage with no storagePath a MediaStore row is the target; otherwise a
                // file shared through FileProvider.
                if (SdkVersionUtils.isScopedStorage() && TextUtils.isEmpty(picker.config.storagePath)) {
                    String mimeType2 = picker.config.imageMimeType;
                    Context ctx = context.getApplicationContext();
                    ContentResolver cr = ctx.getContentResolver();
                    Uri[] out = new Uri[1];
                    String status = Environment.getExternalStorageState();
                    String dateTaken = PickerUtils.formatDate(System.currentTimeMillis());
                    ContentValues values = new ContentValues(3);
                    // With no suffix, or a suffix without a dot, a generated "IMG_" name is used;
                    // otherwise the extension is cut, so "123_a.jpg" becomes "123_a".
                    if (TextUtils.isEmpty(suffix)) {
                        values.put("_display_name", TimeFormat.createFileName("IMG_"));
                    } else if (suffix.lastIndexOf(".") == -1) {
                        values.put("_display_name", TimeFormat.createFileName("IMG_"));
                    } else {
                        values.put("_display_name", suffix.substring(0, suffix.lastIndexOf(".")));
                    }
                    // The capture produces a still image, so an empty or video MIME type falls
                    // back to image/jpeg.
                    if (TextUtils.isEmpty(mimeType2) || mimeType2.startsWith("video")) {
                        mimeType2 = "image/jpeg";
                    }
                    values.put("mime_type", mimeType2);
                    if (SdkVersionUtils.isScopedStorage()) {
                        values.put("datetaken", dateTaken);
                        values.put("relative_path", "DCIM/Camera");
                    }
                    // Inserts into external storage when it is mounted, else internal. If insert
                    // returns null, customTitle becomes "" and the camera is not launched.
                    if (status.equals("mounted")) {
                        out[0] = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        out[0] = cr.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
                    }
                    photoUri = out[0];
                    picker.config.customTitle = photoUri != null ? photoUri.toString() : "";
                } else {
                    File cameraFile = CameraFiles.createCameraFile(context,
                            suffix,
                            picker.config.imageSuffix,
                            picker.config.storagePath,
                            1
                    );
                    // The target path is recorded as a string before the camera starts.
                    // FileProvider throws IllegalArgumentException unless a provider with this
                    // package-derived authority is declared and covers the file's directory.
                    picker.config.customTitle = cameraFile.getAbsolutePath();
                    photoUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".luckProvider",
                            cameraFile
                    );
                }
                if (photoUri != null) {
                    picker.config.getClass();
                    intentCapture.putExtra("output", photoUri);
                    // The capture result comes back to the fragment under request code 909, with
                    // the photo written to the "output" URI.
                    picker.startActivityForResult(intentCapture, requestCamera);
                }
            }
        }
    }

    @Override
    public void requestPermissions() {
        String[] permissions = Permissions.cameraPermissions;
        PickerFragment picker = (PickerFragment) delegate;
        // Hands the camera permission list to the fragment's denial handler.
        picker.handlePermissionDenied(permissions);
    }

    /**
     * apply() updates memory at once and writes to disk in the background. The method is
     * synchronized on the same monitor as the getters.
     */
    public synchronized void putLongPref(long val, String key) {
        ((SharedPreferences) delegate).edit().putLong(key, val).apply();
    }

    public synchronized void putStringPref(String key, String val) {
        ((SharedPreferences) delegate).edit().putString(key, val).apply();
    }


}
