package com.bumptech.glide;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers: error properties for the camera's save events, error logging with a prefix.
 */
public final class ErrorHelpers {
    private ErrorHelpers() {
    }

    /** {"error": message}. */
    public static Map<String, Object> errorProperties(String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("error", message);
        return map;
    }

    /** The MediaStore insert gave no uri. */
    public static Map<String, Object> mediaStoreInsertFailed() {
        return errorProperties("MediaStore insert failed");
    }

    /** insertImage gave no url. */
    public static Map<String, Object> insertImageFailed() {
        return errorProperties("insertImage failed");
    }

    /** Logs prefix + the exception's message under tag. */
    public static void logError(Throwable e, StringBuilder prefix, String tag) {
        prefix.append(e.getMessage());
        Log.e(tag, prefix.toString());
    }
}
