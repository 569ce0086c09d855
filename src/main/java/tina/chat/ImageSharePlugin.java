/*
 * Shares one image through the Android chooser. share copies the input into an app cache file with
 * writeImageToCache, turns that file into a content Uri through FileProvider, and launches an
 * ACTION_SEND chooser on the UI thread. writeImageToCache hands http(s) input to SharePlugin and
 * reads other input through openImage, which PhotoBrowserPlugin also uses to load bitmaps. The
 * call is rejected if the input is blank or any step before the chooser fails.
 */
package tina.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过系统分享面板分享一张图片：share({imageUri})，imageUri 可以是 data URL、网络地址或本地路径/Uri。
 * 图片先写入 cacheDir/share_cache，再经 FileProvider 交给 ACTION_SEND 选择器。
 */
@CapacitorPlugin(name = "ImageSharePlugin")
public class ImageSharePlugin extends Plugin {
    private static final String TAG = "ImageSharePlugin";

    @PluginMethod
    public void share(PluginCall call) {
        String imageUri = call.getString("imageUri");
        // Whitespace-only input counts as missing; the value is trimmed before use, so surrounding
        // spaces around a data URL or path are tolerated.
        if (imageUri == null || imageUri.trim().isEmpty()) {
            call.reject("分享图片不能为空，请传入 imageUri");
            return;
        }
        // Assigned only inside the try; the catch returns, so the lambda below always sees a built
        // intent.
        Intent shareIntent;
        try {
            File imageFile = writeImageToCache(getContext(), imageUri.trim());
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared for the app; FileProvider throws if the file lies outside its configured
            // paths, which lands in the catch.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", imageFile);
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Log.e(TAG, "图片处理失败", e);
            call.reject("图片处理失败：" + e.getMessage());
            return;
        }
        // success only means the chooser was started, not that the user picked a target.
        getActivity().runOnUiThread(() -> {
            try {
                getActivity().startActivity(Intent.createChooser(shareIntent, "分享图片"));
                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);
            } catch (Exception e) {
                Log.e(TAG, "调起分享失败", e);
                call.reject("分享失败：" + e.getMessage());
            }
        });
    }

    /**
     * 把图片复制到 cacheDir/share_cache，并确认它能解码为图片；网络图片由 SharePlugin 下载。
     */
    static File writeImageToCache(Context context, String image) throws IOException {
        if (image.startsWith("http://") || image.startsWith("https://")) {
            return SharePlugin.downloadNetworkImageToCache(context, image);
        }
        File cacheDir = new File(context.getCacheDir(), SharePlugin.IMAGE_CACHE_DIR);
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("创建缓存目录失败");
        }
        File imageFile = new File(cacheDir, "share_img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream is = openImage(context, image);
             OutputStream os = new FileOutputStream(imageFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
        // The copy is checked with SharePlugin.isImageFileValid; a failing file is deleted before
        // throwing, so bad data is not left in the cache.
        if (!SharePlugin.isImageFileValid(imageFile)) {
            imageFile.delete();
            throw new IOException("不是有效的图片");
        }
        return imageFile;
    }

    /**
     * 打开图片数据：data URL（base64）、http(s) 地址、content:// 或 file:// Uri、本地文件路径。
     */
    static InputStream openImage(Context context, String image) throws IOException {
        // For data URLs everything after the first comma is Base64-decoded, so
        // "data:image/png;base64,AAAA" decodes "AAAA"; bad Base64 becomes an IOException.
        if (image.startsWith("data:")) {
            int comma = image.indexOf(',');
            try {
                return new ByteArrayInputStream(Base64.decode(image.substring(comma + 1), Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                throw new IOException("无效的 data URL", e);
            }
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(image).openConnection();
            // Connect timeout 8 s, read timeout 15 s. Any status other than 200, e.g. 404,
            // disconnects and throws. The returned stream belongs to the caller, who must close
            // it.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(15000);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("图片下载失败，响应码：" + responseCode);
            }
            return connection.getInputStream();
        }
        if (image.startsWith("content://") || image.startsWith("file://")) {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(image));
            // ContentResolver.openInputStream can return null, which is turned into
            // FileNotFoundException so callers only have to handle exceptions.
            if (is == null) {
                throw new FileNotFoundException(image);
            }
            return is;
        }
        // Anything else is treated as a file path; a missing file throws FileNotFoundException.
        return new FileInputStream(image);
    }
}
