package app.sdk;

import android.content.Context;

/**
 * ValnoRo SDK settings, filled in by ValnoRoSDKConfig.initValnoRoSDK.
 */
public final class SdkConfig {
    public String flushEncryptType;
    public String configUrl;
    public String reportUrl;
    public String appId;
    public String channel;
    public Context context;
    /** Delay between an event being stored and the upload of what is stored. */
    public long intervalMillis;
}
