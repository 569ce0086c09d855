/*
 * Keeps, in the single-value store, a count of activities started and not yet stopped, with the
 * times the count left and reached zero. onActivityStarted queues a TaskRunnable of type 19 and
 * then a step that stores the start time when the count is 0 and raises the count.
 * onActivityStopped queues a step that lowers the count and, at 0, stores the end time and an
 * AppEnd event through track. A crash writes the end time and AppEnd directly on the crashing
 * thread.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.sdk.AppContext;
import app.session.AppSession;
import app.task.TaskRunnable;
import log.SdkLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Counts started activities: the first start writes AppStart, the last stop (or a crash) AppEnd,
 * and the start and end times are kept in the provider.
 */
public final class StartupTracker implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {
    public final Context context;

    public StartupTracker(Context context) {
        this.context = context;
    }

    /** Stores an event of type "track", as TaskRunnable type 5 does for custom events. */
    public void track(String eventName, boolean isFlush) {
        try {
            JSONObject event = new JSONObject();
            long now = System.currentTimeMillis();
            event.put("eventName", eventName);
            event.put("eventTime", now);
            event.put("eventDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            event.put("isFlush", isFlush ? 1 : 0);
            event.put("eventType", "track");
            JSONObject command = new JSONObject();
            // Public properties are copied into a scratch object, and then only keys the event
            // lacks are added, so eventName, eventTime and the other fields set above win over a
            // property of the same name.
            com.bumptech.glide.SdkHelpers.copyProperties(AppContext.getInstance().properties, command);
            com.bumptech.glide.SdkHelpers.copyMissingKeys(command, event);
            AppSession session = AppSession.getInstance();
            if (session.dataStore.insert(session.uris.eventsUri, event) != 0) {
                session.dataStore.reset(session.uris.eventsUri);
            }
            // Only the first call while an upload is pending arms it; the upload runs
            // config.intervalMillis later and sends this row with any others stored.
            AppContext.getInstance().uploader.schedule();
        } catch (Exception e) {
            // A failure before the insert drops the event and skips scheduling.
            SdkLogger.logException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppContext.getInstance().dispatcher.dispatch(new TaskRunnable(19, this));
        AppContext.getInstance().dispatcher.dispatch(() -> {
            AppSession session = AppSession.getInstance();
            int count = session.getStartCount();
            // Count 0 means no activity is started: a stored 0 stores the start time and becomes
            // 1, and a second activity raises it to 2 without touching the time.
            if (count == 0) {
                put(session, session.uris.appStartTimeUri, System.currentTimeMillis());
            }
            put(session, session.uris.activityStartedCountUri, count + 1);
        });
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppContext.getInstance().dispatcher.dispatch(() -> {
            AppSession session = AppSession.getInstance();
            // Math.max keeps the count at 0 when stops outnumber stored starts. Count 2 becomes 1
            // with no end; 1 becomes 0 and writes the end time and AppEnd; a stored 0 stays 0 and
            // writes them again.
            int count = Math.max(0, session.getStartCount() - 1);
            put(session, session.uris.activityStartedCountUri, count);
            if (count == 0) {
                put(session, session.uris.appEndTimeUri, System.currentTimeMillis());
                track("AppEnd", true);
            }
        });
    }

    /** A crash ends the app at once: AppEnd is written on the crashing thread. */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Not dispatched, so the rows are written before the handler chain goes on to the replaced
        // handler. The start count is left as it was.
        AppSession session = AppSession.getInstance();
        put(session, session.uris.appEndTimeUri, System.currentTimeMillis());
        track("AppEnd", true);
    }

    /**
     * Stores the value as {"value": value}; a failed write is logged and swallowed so the caller's
     * next step still runs.
     */
    private static void put(AppSession session, android.net.Uri uri, Object value) {
        try {
            session.valueStore.insert(uri, new JSONObject().put("value", value));
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
