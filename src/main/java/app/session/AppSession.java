package app.session;

import android.content.Context;

import app.sdk.AppContext;
import app.valnoro.ProviderUris;
import app.valnoro.SqliteDataStore;

import org.json.JSONObject;

/**
 * The SDK's stores, bound to the application context: events (mode 0) and single values (mode 1).
 */
public final class AppSession {
    private static AppSession instance;

    public final Context context;
    /** The events store (mode 0). */
    public final SqliteDataStore dataStore;
    /** The single-value store (mode 1): start count, times, device values, remote config. */
    public final SqliteDataStore valueStore;
    public final ProviderUris uris;

    private AppSession(Context context) {
        this.context = context;
        ProviderUris.instance = new ProviderUris(context.getPackageName());
        this.uris = ProviderUris.instance;
        this.dataStore = new SqliteDataStore(context, 0);
        this.valueStore = new SqliteDataStore(context, 1);
    }

    /** Rebinds when the SDK's context has changed (a new application). */
    public static synchronized AppSession getInstance() {
        Context context = AppContext.getInstance().context.getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new AppSession(context);
        }
        return instance;
    }

    /** Activities started and not yet stopped; 0 when never stored. */
    public int getStartCount() {
        String[] values = valueStore.queryBatch(uris.activityStartedCountUri, true);
        return values == null ? 0 : Integer.parseInt(values[0]);
    }

    public void saveConfigs(String json) throws Exception {
        valueStore.insert(uris.remoteConfigUri, new JSONObject().put("value", json));
    }
}
