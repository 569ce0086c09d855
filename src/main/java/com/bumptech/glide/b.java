package com.bumptech.glide;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers: error properties for the camera's save events, error logging with a prefix.
 */
public final class b {
    private b() {
    }

    /** {"error": message}. */
    public static Map<String, Object> k(String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("error", message);
        return map;
    }

    /** The MediaStore insert gave no uri. */
    public static Map<String, Object> j() {
        return k("MediaStore insert failed");
    }

    /** insertImage gave no url. */
    public static Map<String, Object> s() {
        return k("insertImage failed");
    }

    /** Logs prefix + the exception's message under tag. */
    public static void t(Throwable e, StringBuilder prefix, String tag) {
        prefix.append(e.getMessage());
        Log.e(tag, prefix.toString());
    }
}
