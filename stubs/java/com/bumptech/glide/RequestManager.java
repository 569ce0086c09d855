// Stand-in for Glide's RequestManager: starts requests, pauses and resumes them.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.request.BaseRequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RequestManager {
    /** asBitmap() options. */
    public static final BaseRequestOptions DECODE_TYPE_BITMAP = new BaseRequestOptions().decodeAs(Bitmap.class);

    public final Glide glide;
    public final Context context;
    /** The lifecycle this manager listens to. */
    public final Lifecycle lifecycle = new Lifecycle();
    private boolean paused;
    private final List<Runnable> pending = new ArrayList<>();

    RequestManager(Glide glide, Context context) {
        this.glide = glide;
        this.context = context;
        lifecycle.addListener(this);
    }

    /** Requests started from now on wait until resumeRequests(). */
    public synchronized void pauseRequests() {
        paused = true;
    }

    /** Runs the requests that waited. */
    public void resumeRequests() {
        List<Runnable> run;
        synchronized (this) {
            paused = false;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) glide.executor.execute(r);
    }

    void start(Runnable request) {
        synchronized (this) {
            if (paused) {
                pending.add(request);
                return;
            }
        }
        glide.executor.execute(request);
    }

    /** Lifecycle: holds the managers that listen to it. */
    public static final class Lifecycle {
        public final Set<RequestManager> listeners = new LinkedHashSet<>();

        public synchronized void addListener(RequestManager manager) {
            listeners.add(manager);
        }
    }
}
