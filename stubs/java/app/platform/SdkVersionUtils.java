// Stand-in for the picture picker's SdkVersionUtils.
package app.platform;

import android.os.Build;

public final class SdkVersionUtils {
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
