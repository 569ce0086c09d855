/*
 * Opens a full-screen pager of images from JS. open copies the string list and start index into
 * intent extras, starts PhotoBrowserActivity and resolves at once. The activity's adapter builds
 * one ImageView per page and decodes its bitmap on a new thread through
 * ImageSharePlugin.openImage. Save and share each start a background thread for the current page's
 * source, and every result returns to the UI thread through runOnUiThread before any toast or
 * chooser is shown.
 */
package tina.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 全屏图片浏览：open({images: string[], index})，图片可以是网络地址、data URL 或本地路径/Uri。
 * 浏览页可左右滑动，点击图片关闭，按钮保存到相册或分享当前图片。
 */
@CapacitorPlugin(name = "PhotoBrowserPlugin")
public class PhotoBrowserPlugin extends Plugin {
    private static final String TAG = "PhotoBrowserPlugin";

    @PluginMethod
    public void open(PluginCall call) {
        JSONArray images = call.getArray("images");
        // A missing or empty array rejects; entries themselves are not checked here, so a bad
        // entry only fails when its page loads.
        if (images == null || images.length() == 0) {
            call.reject("图片列表不能为空");
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            // Order is kept, so page i shows images[i]; optString turns non-string values into
            // text.
            urls.add(images.optString(i));
        }
        Intent intent = new Intent(getContext(), PhotoBrowserActivity.class);
        intent.putStringArrayListExtra(PhotoBrowserActivity.EXTRA_IMAGES, urls);
        // Defaults to page 0 when index is absent.
        intent.putExtra(PhotoBrowserActivity.EXTRA_INDEX, call.getInt("index", 0));
        getActivity().startActivity(intent);
        // Resolved right after launching, so JS does not wait for the browser to close.
        call.resolve();
    }

    public static class PhotoBrowserActivity extends Activity {
        static final String EXTRA_IMAGES = "images";
        static final String EXTRA_INDEX = "index";

        private ArrayList<String> imageUrls;
        private ViewPager viewPager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_browser);
            imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
            // A null extra becomes an empty list, so getCount returns 0 and currentUrl returns
            // null instead of throwing.
            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
            viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
            // Each listener gets this activity and a distinct code per control: 0 for save, 1 for
            // share, 2 for the toolbar navigation.
            findViewById(R.id.saveButton).setOnClickListener(new PhotoBrowserClickListener(this, 0));
            findViewById(R.id.shareButton).setOnClickListener(new PhotoBrowserClickListener(this, 1));
            ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new PhotoBrowserClickListener(this, 2));
        }

        private String currentUrl() {
            // Reads the pager's current page, so save and share act on the image being shown; null
            // when there are no images.
            return imageUrls.isEmpty() ? null : imageUrls.get(viewPager.getCurrentItem());
        }

        static void onSaveClicked(PhotoBrowserActivity activity, View view) {
            // Loading, decoding and writing run off the UI thread; each tap starts its own thread.
            new Thread(new PhotoBrowserStringTask(activity, activity.currentUrl(), 0)).start();
        }

        static void onShareClicked(PhotoBrowserActivity activity, View view) {
            new Thread(new PhotoBrowserStringTask(activity, activity.currentUrl(), 1)).start();
        }

        static void onCloseClicked(PhotoBrowserActivity activity, View view) {
            activity.finish();
        }

        static Bitmap loadBitmap(PhotoBrowserActivity activity, String url) throws IOException {
            // A null source becomes an IOException, so callers report it through the same error
            // path as a failed read.
            if (url == null) {
                throw new IOException("没有可用的图片");
            }
            try (InputStream is = ImageSharePlugin.openImage(activity, url)) {
                // decodeStream returns null for data it can't decode, e.g. a text file, which is
                // turned into an IOException; the stream is closed either way.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    throw new IOException("图片解码失败");
                }
                return bitmap;
            }
        }

        /**
         * 后台线程：保存到相册 Pictures/TinaChat，结果回到 UI 线程提示。
         */
        static void runSaveImage(PhotoBrowserActivity activity, String url) {
            try {
                Bitmap bitmap = loadBitmap(activity, url);
                // On Android 10 and later the image goes into a MediaStore entry from
                // CustomCameraActivity.insertAlbumImage and no storage permission is checked;
                // older versions need WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = activity.getContentResolver();
                    Uri uri = CustomCameraActivity.insertAlbumImage(resolver);
                    // No entry Uri posts code 1, the same code as a null insertImage result below.
                    if (uri == null) {
                        activity.runOnUiThread(new PhotoBrowserActionTask(activity, 1));
                        return;
                    }
                    try (OutputStream os = resolver.openOutputStream(uri)) {
                        // JPEG at quality 90. A null stream or a failed compress throws into the
                        // IOException handler below.
                        if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                            throw new IOException("写入相册失败");
                        }
                    }
                    activity.runOnUiThread(new PhotoBrowserActionTask(activity, 0));
                } else {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        activity.runOnUiThread(new PhotoBrowserActionTask(activity, 2));
                        return;
                    }
                    // insertImage returns the new entry's Uri string or null on failure; null
                    // posts code 1, success code 3.
                    String savedUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                            "TinaChat_" + System.currentTimeMillis(), "Tina Chat Photo");
                    activity.runOnUiThread(new PhotoBrowserActionTask(activity, savedUrl == null ? 1 : 3));
                }
            } catch (IOException e) {
                activity.runOnUiThread(new PhotoBrowserErrorTask(activity, e, 0));
            } catch (Exception e) {
                activity.runOnUiThread(new PhotoBrowserErrorTask(activity, e, 1));
            }
        }

        /**
         * 后台线程：写入分享缓存文件，再回到 UI 线程调起分享。
         */
        static void runShareImage(PhotoBrowserActivity activity, String url) {
            try {
                if (url == null) {
                    throw new IOException("没有可用的图片");
                }
                // http(s) sources are downloaded by SharePlugin; other sources are copied and
                // checked as images. Success posts code 5 with the file, an IOException code 6
                // with the error.
                File file = ImageSharePlugin.writeImageToCache(activity, url);
                activity.runOnUiThread(new MultiTaskRunnable(5, activity, file));
            } catch (IOException e) {
                activity.runOnUiThread(new MultiTaskRunnable(6, activity, e));
            }
        }

        static void shareFile(PhotoBrowserActivity activity, File file) {
            try {
                // Same intent as ImageSharePlugin.share, with read permission granted on the
                // FileProvider Uri; any failure here, including a rejected path, shows the
                // share-failed toast.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
            } catch (Exception e) {
                Log.e(TAG, "分享失败", e);
                Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        }

        static void notifyShareError(PhotoBrowserActivity activity, IOException error) {
            Log.e(TAG, "分享图片失败", error);
            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        static void announceSavedToAlbum(PhotoBrowserActivity activity) {
            Toast.makeText(activity, R.string.photo_saved_successfully, Toast.LENGTH_SHORT).show();
        }

        static void announceSaved(PhotoBrowserActivity activity) {
            announceSavedToAlbum(activity);
        }

        static void notifyUriMissing(PhotoBrowserActivity activity) {
            Toast.makeText(activity, R.string.photo_saved_failed, Toast.LENGTH_SHORT).show();
        }

        static void showPermissionDenied(PhotoBrowserActivity activity) {
            Toast.makeText(activity, R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
            // After the toast the runtime permission is requested with request code 1; the save
            // itself is not retried here.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        static void notifySaveError(PhotoBrowserActivity activity, Exception error) {
            Log.e(TAG, "保存图片失败", error);
            Toast.makeText(activity, R.string.photo_saved_failed, Toast.LENGTH_SHORT).show();
        }

        static void notifySaveErrorMessage(PhotoBrowserActivity activity, Exception error) {
            Log.e(TAG, "保存图片失败", error);
            // Shows the failure text followed by ": " and the exception message, such as 写入相册失败
            // from a failed album write.
            Toast.makeText(activity, activity.getString(R.string.photo_saved_failed) + ": " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * 每页一个 ImageView，后台加载图片；点击图片关闭浏览页。
         */
        class ImagePagerAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoBrowserActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new ViewClickHandler(3, this));
                // The view must be in the container before instantiateItem returns, as
                // PagerAdapter expects.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Read before the thread starts so the loader works on this position's source.
                String url = imageUrls.get(position);
                new Thread(() -> {
                    try {
                        Bitmap bitmap = loadBitmap(PhotoBrowserActivity.this, url);
                        // setImageBitmap must run on the UI thread, hence post. A failed load is
                        // only logged and the page stays empty. Nothing is cached, so a page
                        // recreated after ViewPager drops it loads again.
                        imageView.post(() -> imageView.setImageBitmap(bitmap));
                    } catch (IOException e) {
                        Log.e(TAG, "加载图片失败: " + url, e);
                    }
                }).start();
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            void closeFromView(View view) {
                // finish belongs to the outer activity, so tapping any image closes the whole
                // browser.
                finish();
            }
        }
    }
}
