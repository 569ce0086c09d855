/*
 * Fills the SDK's shared state at start-up. Kind 1 calls every DeviceInfoProvider getter by
 * reflection and keeps the non-empty results, with pid, appId, channel and sdkVersion. It then
 * replaces AppContext.properties in one assignment. Any other kind stores a fresh session id and,
 * when a provider is set, eight device values in the single-value store. Any exception is logged
 * and ends the run.
 */
package app.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.session.AppSession;
import app.util.PickerHelper;
import app.valnoro.ProviderUris;
import log.SdkLogger;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Start-up work run on the SDK's queue. Kind 1 builds the public properties every event carries;
 * kind 0 starts a session and keeps the device values in the provider.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppContext appContext = AppContext.getInstance();
        DeviceInfoProvider info = appContext.deviceInfoProvider;
        try {
            if (kind == 1) {
                JSONObject properties = new JSONObject();
                if (info != null) {
                    // Each getter's value goes under its name without "get": getProductId -> productId, getOS -> OS.
                    for (Method m : DeviceInfoProvider.class.getMethods()) {
                        // Every getter takes no arguments and returns String, so the empty invoke
                        // and the cast hold; a getter added with another shape would throw here
                        // and leave the old properties.
                        String value = (String) m.invoke(info);
                        if (TextUtils.isEmpty(value)) continue;
                        String key = m.getName().substring(3);
                        // getOSVersion keeps OSVersion because its second letter is upper-case,
                        // getId becomes id, and getCpuAbi becomes cpuAbi.
                        if (key.length() < 2 || !Character.isUpperCase(key.charAt(1))) {
                            key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                        }
                        properties.put(key, value);
                    }
                }
                // org.json's put removes the key for a null value, so a missing pid leaves no pid
                // key.
                properties.put("pid", PickerHelper.getInstance().getStringPref("pid"));
                properties.put("appId", appContext.config.appId);
                properties.put("channel", appContext.config.channel);
                properties.put("sdkVersion", "1.0.1");
                // Assigned last, so a failure above leaves the previous properties in place and
                // readers never see a half-built object.
                appContext.properties = properties;
                return;
            }
            AppSession session = AppSession.getInstance();
            ProviderUris uris = session.uris;
            // A new id on each run, stored before the provider check so it is kept even without
            // device values.
            save(session, uris.sessionIdUri, UUID.randomUUID().toString());
            if (info == null) return;
            save(session, uris.snUri, info.getSN());
            save(session, uris.androidIdUri, info.getAndroidId());
            save(session, uris.oaidUri, info.getOAID());
            save(session, uris.latUri, info.getLatitude());
            save(session, uris.lonUri, info.getLongitude());
            save(session, uris.carrierUri, info.getCarrier());
            save(session, uris.netTypeUri, info.getNetWorkType());
            save(session, uris.thirdIdUri, info.getThirdID());
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    private static void save(AppSession session, Uri uri, String value) throws Exception {
        // Null or empty values are skipped, so a value stored earlier under that key stays.
        if (!TextUtils.isEmpty(value)) {
            session.valueStore.insert(uri, new JSONObject().put("value", value));
        }
    }
}
