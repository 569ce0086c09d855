// Stand-in for the picture picker's screen: opens the system image picker and hands back what it returns, compressed by the config's engine.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PickerActivity extends Activity {
    static final String EXTRA_REQUEST = "picker_request";
    private static final int PICK = 1;
    private static final Map<Integer, Object[]> requests = new HashMap<>();
    private static int nextId;

    static synchronized int register(SelectorConfig config, OnResultCallbackListener listener) {
        requests.put(++nextId, new Object[] {config, listener});
        return nextId;
    }

    private SelectorConfig config;
    private OnResultCallbackListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] request;
        synchronized (PickerActivity.class) {
            request = requests.remove(getIntent().getIntExtra(EXTRA_REQUEST, -1));
        }
        if (request == null) {
            finish();
            return;
        }
        config = (SelectorConfig) request[0];
        listener = (OnResultCallbackListener) request[1];
        // Only selectionMode and maxSelectNum are read here, so isDisplayCamera,
        // isEnablePreviewImage, imageEngine and selectorStyle have no effect, while the real
        // picker shows its own grid, camera entry and preview.
        boolean multiple = config.selectionMode == 2 && config.maxSelectNum > 1;
        Intent pick;
        if (Build.VERSION.SDK_INT >= 33) {
            pick = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (multiple) pick.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, config.maxSelectNum);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount() && i < config.maxSelectNum; i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            finish();
            listener.onCancel();
            return;
        }
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) result.add(describe(uri));
        Runnable deliver = () -> {
            finish();
            listener.onResult(result);
        };
        if (config.compressFileEngine != null) {
            config.compressFileEngine.onStartCompress(this, uris, new CompressResultCollector(result, deliver));
        } else {
            deliver.run();
        }
    }

    private LocalMedia describe(Uri uri) {
        ContentResolver resolver = getContentResolver();
        LocalMedia media = new LocalMedia();
        media.path = uri.toString();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception ignored) {
            // An unreadable image keeps width and height 0.
        }
        media.width = Math.max(bounds.outWidth, 0);
        media.height = Math.max(bounds.outHeight, 0);
        media.mimeType = resolver.getType(uri);
        if (media.mimeType == null) media.mimeType = bounds.outMimeType != null ? bounds.outMimeType : "image/jpeg";
        try (Cursor c = resolver.query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) media.size = c.getLong(0);
        } catch (Exception ignored) {
            // Without a size column the size is counted below.
        }
        if (media.size == 0) {
            try (InputStream in = resolver.openInputStream(uri)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) media.size += n;
            } catch (Exception ignored) {
                // Unreadable: size stays 0.
            }
        }
        return media;
    }
}
