/*
 * Supplies runtime identity values for one-click login: the app's package name and the MD5 of its
 * first signing certificate as lowercase hex. Both public methods return an empty string instead
 * of throwing when anything fails, so callers must treat empty as unknown.
 */
package tina.chat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;

/**
 * 提供一键登录相关的运行时信息（包名、签名 md5）。
 */
public class FusionAuthRuntime {
    private static final String TAG = "FusionAuthRuntime";

    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            Log.e(TAG, "getPackageName error", e);
            return "";
        }
    }

    /**
     * 返回当前包的签名 md5（小写 32 位）。
     */
    public static String getPackageSignMD5(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) return "";
            // API 28+ 走 SigningInfo；API 27 及以下走 GET_SIGNATURES
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, signers come from SigningInfo, and only the first signer's
                // certificate bytes are hashed.
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi.signingInfo == null) return "";
                Signature[] signers = pi.signingInfo.getApkContentsSigners();
                if (signers == null || signers.length == 0) return "";
                return md5Lower(signers[0].toByteArray());
            } else {
                @SuppressWarnings("deprecation")
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (pi.signatures == null || pi.signatures.length == 0) return "";
                return md5Lower(pi.signatures[0].toByteArray());
            }
        } catch (Exception e) {
            Log.e(TAG, "getPackageSignMD5 error", e);
            return "";
        }
    }

    /**
     * Keeps the first and last three characters, for example "abcdefgh" becomes "abc***fgh".
     * Strings of six or fewer characters, and null, become "***" alone.
     */
    private static String mask(String s) {
        if (s == null) return "***";
        if (s.length() <= 6) return "***";
        return s.substring(0, 3) + "***" + s.substring(s.length() - 3);
    }

    private static String md5Lower(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps signed bytes to 0–255, and padding adds a leading zero to
                // single-digit hex, so every byte yields two characters. For example, byte -15
                // becomes 241, hex f1, and byte 10 becomes a, padded to 0a. The 16-byte digest
                // gives 32 characters.
                int v = b & 0xff;
                String h = Integer.toHexString(v);
                if (h.length() == 1) sb.append('0');
                sb.append(h);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "md5Lower error", e);
            return "";
        }
    }
}
