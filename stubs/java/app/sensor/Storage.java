// Stand-in for the AMap location SDK's log and option helpers.
package app.sensor;

import android.os.Bundle;
import android.util.Log;

import location.LocationOption;

public final class Storage {
    public static void logError(String tag, String where, Throwable t) {
        Log.e(tag, where, t);
    }

    public static Bundle toBundle(LocationOption option) {
        Bundle b = new Bundle();
        if (option != null) b.putBoolean("onceLocation", option.onceLocation);
        return b;
    }
}
