// Stand-in for the AMap location SDK's Base64 encoder.
package core;

import android.util.Base64;

public final class Encoding {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
