/*
 * Uploads rows from the events store. schedule arms at most one delayed main-looper post at a
 * time. When it fires it clears the flag and hands flush to a single-thread worker, so flushes on
 * one instance never overlap. flush repeatedly takes the oldest batch, POSTs its JSON array and,
 * on a 2xx reply, deletes it. Any other reply or exception stops the loop and leaves the rows for
 * a later flush.
 */
package app.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.sdk.AppContext;
import app.session.AppSession;
import app.sdk.SdkConfig;
import executor.NamedThreadFactory;
import http.HttpResult;
import log.SdkLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads stored events: a flush runs config.intervalMillis after the first schedule() and sends
 * the stored events in batches (at most 100, oldest first) to AppContext's current
 * config.reportUrl, deleting each batch the server accepted.
 */
public final class TrackerInstance {
    /** One instance per application context. */
    public static final HashMap instances = new HashMap();

    public final Context context;
    public final SdkConfig config;
    /**
     * Only the delayed post runs on the main thread; the network work goes to worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    private boolean pending;

    public TrackerInstance(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    public synchronized void schedule() {
        if (pending) {
            return;
        }
        pending = true;
        handler.postDelayed(() -> {
            // Cleared before flush is queued, so an event stored during an upload arms a new flush
            // and is not left waiting.
            synchronized (this) {
                pending = false;
            }
            worker.execute(this::flush);
        }, config.intervalMillis);
    }

    private void flush() {
        AppSession session = AppSession.getInstance();
        while (true) {
            // {ids "5,6,7", JSON array of the events}
            String[] batch = session.dataStore.queryBatch(session.uris.eventsUri, true);
            // Null means no rows are left, which ends the loop.
            if (batch == null) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppContext.getInstance().config.reportUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(batch[1].getBytes(StandardCharsets.UTF_8));
                }
                HttpResult result = com.bumptech.glide.Utils.parseHttpResponse(connection);
                // A non-2xx reply returns without deleting, so the same batch is sent again at the
                // next flush.
                if (result.code < 200 || result.code >= 300) {
                    return;
                }
            } catch (Exception e) {
                SdkLogger.logException(e);
                return;
            }
            String ids = batch[0];
            // For ids "5,6,7" the last id "7" is passed, and the next pass reads the rows after
            // it.
            session.dataStore.deleteUpTo(session.uris.eventsUri, ids.substring(ids.lastIndexOf(',') + 1));
        }
    }
}
