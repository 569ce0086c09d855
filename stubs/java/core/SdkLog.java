// Stand-in for the AMap location SDK's error log.
package core;

import android.util.Log;

public final class SdkLog {
    public static void error(String tag, String where, Throwable t) {
        Log.e(tag, where, t);
    }
}
