// Stand-in for the picture picker's PictureFileUtils.createCameraFile.
package app.platform;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class CameraFiles {
    public static File createCameraFile(Context context, String name, String suffix, String dir, int type) {
        File folder = TextUtils.isEmpty(dir) ? context.getExternalFilesDir("DCIM") : new File(dir);
        folder.mkdirs();
        return new File(folder, TextUtils.isEmpty(name) ? System.currentTimeMillis() + suffix : name);
    }
}
