package app.sdk;

import android.content.Context;

import app.lifecycle.StartupTracker;
import app.tracking.TrackerInstance;
import dispatch.EventDispatcher;
import executor.TaskRunner;
import listener.RequestCallback;

import org.json.JSONObject;

/**
 * The SDK's shared state: one per process.
 */
public final class AppContext {
    private static volatile AppContext instance;

    public Context context;
    public DeviceInfoProvider deviceInfoProvider;
    public SdkConfig config;
    /** Uploads stored events; the one TrackerInstance of the application context. */
    public TrackerInstance uploader;
    public EventDispatcher dispatcher;
    public TaskRunner taskRunner;
    public StartupTracker startupTracker;
    /** Receives the remote config reply (TaskRunner's default branch saves it). */
    public RequestCallback configCallback = new RequestCallback();
    /** Public properties added to every event; built by ContextTask kind 1. */
    public JSONObject properties = new JSONObject();

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }
}
