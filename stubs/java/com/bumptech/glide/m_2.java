// Stand-in for Glide's RequestManager: starts requests, pauses and resumes them.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class m_2 {
    /** asBitmap() options. */
    public static final E.a_2 k = new E.a_2().decodeAs(Bitmap.class);

    public final c_2 a;
    public final Context b;
    /** The lifecycle this manager listens to. */
    public final Lifecycle c = new Lifecycle();
    private boolean paused;
    private final List<Runnable> pending = new ArrayList<>();

    m_2(c_2 glide, Context context) {
        this.a = glide;
        this.b = context;
        c.c(this);
    }

    /** pauseRequests: requests started from now on wait until n(). */
    public synchronized void m() {
        paused = true;
    }

    /** resumeRequests: runs the requests that waited. */
    public void n() {
        List<Runnable> run;
        synchronized (this) {
            paused = false;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) a.executor.execute(r);
    }

    void start(Runnable request) {
        synchronized (this) {
            if (paused) {
                pending.add(request);
                return;
            }
        }
        a.executor.execute(request);
    }

    /** Lifecycle: holds the managers that listen to it. */
    public static final class Lifecycle {
        public final Set<m_2> listeners = new LinkedHashSet<>();

        /** addListener. */
        public synchronized void c(m_2 manager) {
            listeners.add(manager);
        }
    }
}
