// Stand-in for the picture picker's SDK level holder.
package device;

import android.os.Build;

public final class SdkLevel {
    public static final Integer apiLevel = Build.VERSION.SDK_INT;
}
