// Stand-in for Glide (the image loader's entry point, Glide.with): hands out request managers and decodes off the main thread.
package com.bumptech.glide;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    private static Glide glide;
    /** Decodes run here, one at a time, off the main thread. */
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glide-decode");
        t.setDaemon(true);
        return t;
    });

    /** with(context): a request manager bound to that context. */
    public static RequestManager with(Context context) {
        synchronized (Glide.class) {
            if (glide == null) glide = new Glide();
        }
        return new RequestManager(glide, context);
    }
}
