/*
 * Configures and starts an event-tracking SDK in one static call. initValnoRoSDK fills an
 * SdkConfig and installs a device-info provider. It then makes sure a random pid is stored and
 * lets a locally cached remote config override the report URL and encryption type. Next it wires
 * the shared AppContext singleton: one tracker per application context, the event dispatcher, a
 * single-thread task runner, a chained uncaught-exception handler and lifecycle callbacks. Finally
 * it dispatches startup tasks and sends the config request in the background; the order matters
 * because later steps read AppContext fields set by earlier ones.
 */
package tina.chat;

import executor.TaskRunner;
import executor.NamedThreadFactory;

import app.collect.CollectionHelper;
import app.crash.YusUncaughtExceptionHandler;
import app.lifecycle.StartupTracker;
import app.sdk.AppContext;
import app.sdk.AppInitTask;
import app.sdk.ContextTask;
import app.sdk.DeviceInfoProvider;
import app.sdk.SdkConfig;
import app.session.AppSession;
import app.tracking.TrackerInstance;
import app.util.DeviceUtil;
import app.util.PickerHelper;
import app.valnoro.ProviderUris;

import dispatch.EventDispatcher;
import listener.RequestCallback;
import log.SdkLogger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValnoRo SDK 配置类
 * 集中管理 SDK 初始化
 */
@SuppressWarnings({"unchecked"})
public class ValnoRoSDKConfig {

    // Default endpoints for fetching the SDK config and reporting events, both passed through
    // ServerSetting.url. At init the report URL may be replaced by the cached remote config.
    private static final String CONFIG_URL_RELEASE = ServerSetting.url("https://track-config.zlpv.com/openApi/trackShipmaster/v1/sdkConfigInfo/fetchConfig");
    private static final String REPORT_URL_RELEASE = ServerSetting.url("https://track-gateway.zlpv.com/api/oceantunnel/v1/td/cdlt");

    /**
     * 初始化 ValnoRo SDK
     */
    @SuppressWarnings({"unchecked"})
    public static void initValnoRoSDK(Context context) {
        SdkConfig config = new SdkConfig();
        // The encryption type "a" is a default that the cached remote config may override below.
        config.flushEncryptType = "a";
        config.context = context;
        config.configUrl = CONFIG_URL_RELEASE;
        config.reportUrl = REPORT_URL_RELEASE;
        config.appId = "YOUR_APP_ID";
        config.channel = "your_channel";
        // The interval is in milliseconds, so 15000L is 15 seconds.
        config.intervalMillis = 15000L;
        // Enables SdkLogger output for the whole process, not just this SDK instance.
        SdkLogger.enabled = true;

        AppContext appContext = AppContext.getInstance();

        // Every getter returns an empty string except getProductId, so this provider hands the SDK
        // no device, location or identifier values.
        DeviceInfoProvider deviceInfo = new DeviceInfoProvider() {
            @Override
            public String getOS() {
                return "";
            }

            @Override
            public String getOSVersion() {
                return "";
            }

            @Override
            public String getModel() {
                return "";
            }

            @Override
            public String getManufacturer() {
                return "";
            }

            @Override
            public String getDisplay() {
                return "";
            }

            @Override
            public String getLongitude() {
                return "";
            }

            @Override
            public String getBrand() {
                return "";
            }

            @Override
            public String getCarrier() {
                return "";
            }

            @Override
            public String getLatitude() {
                return "";
            }

            @Override
            public String getUser() {
                return "";
            }

            @Override
            public String getId() {
                return "";
            }

            @Override
            public String getFingerPrint() {
                return "";
            }

            @Override
            public String getType() {
                return "";
            }

            @Override
            public String getProductId() {
                return "YOUR_PRODUCT_ID";
            }

            @Override
            public String getLanguage() {
                return "";
            }

            @Override
            public String getNetWorkType() {
                return "";
            }

            @Override
            public String getTimeZone() {
                return "";
            }

            @Override
            public String getIncremental() {
                return "";
            }

            @Override
            public String getLoginId() {
                return "";
            }

            @Override
            public String getUid() {
                return "";
            }

            @Override
            public String getEpid() {
                return "";
            }

            @Override
            public String getDid() {
                return "";
            }

            @Override
            public String getMapsp() {
                return "";
            }

            @Override
            public String getEsid() {
                return "";
            }

            @Override
            public String getThirdID() {
                return "";
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getTags() {
                return "";
            }

            @Override
            public String getSN() {
                return "";
            }

            @Override
            public String getProduct() {
                return "";
            }

            @Override
            public String getCpuAbi() {
                return "";
            }

            @Override
            public String getResolution() {
                return "";
            }

            @Override
            public String getDevice() {
                return "";
            }

            @Override
            public String getHost() {
                return "";
            }

            @Override
            public String getHardware() {
                return "";
            }

            public String getIMSI() {
                return "";
            }

            public String getIMEI() {
                return "";
            }

            public String getMEID() {
                return "";
            }

            public String getICCID() {
                return "";
            }

            public String getMAC() {
                return "";
            }

            public String getInstallApp() {
                return "";
            }

            @Override
            public String getCapSsid() {
                return "";
            }

            @Override
            public String getCapBssid() {
                return "";
            }

            @Override
            public String getCpuCore() {
                return "";
            }

            @Override
            public String getMemorySize() {
                return "";
            }

            @Override
            public String getRadio() {
                return "";
            }

            @Override
            public String getMaxCpuHZ() {
                return "";
            }

            @Override
            public String getBoard() {
                return "";
            }

            @Override
            public String getDHID() {
                return "";
            }
        };

        // The context is stored as given, not converted; the tracker lookup below calls
        // getApplicationContext on it itself.
        appContext.context = context;

        PickerHelper pickerHelper = PickerHelper.getInstance();
        // The helper must point at the YUS_SP_DATA preferences before the pid check below reads
        // through it.
        pickerHelper.delegate = context.getSharedPreferences("YUS_SP_DATA", Context.MODE_PRIVATE);
        // 首次运行时生成 pid
        if (TextUtils.isEmpty(PickerHelper.getInstance().getStringPref("pid"))) {
            PickerHelper pidStore = PickerHelper.getInstance();
            // A random UUID with its dashes removed gives a 32-character hex pid.
            String pid = UUID.randomUUID().toString().replace("-", "");
            // The write goes through the helper's delegate under its lock; apply() updates memory
            // at once and writes to disk asynchronously.
            synchronized (pidStore) {
                ((SharedPreferences) pidStore.delegate).edit().putString("pid", pid).apply();
            }
        }
        // The provider must be on AppContext before the permission module copies it on the next
        // line.
        appContext.deviceInfoProvider = deviceInfo;
        // The permission module shares the same provider instance, so it gets the same empty
        // fields.
        permission.PermissionRequest.getInstance().deviceInfoProvider = appContext.deviceInfoProvider;
        // The config must be on AppContext before the config request at the end, which reads it
        // back through AppContext.getInstance().
        appContext.config = config;
        // 用本地缓存的远程配置覆盖上报地址与加密方式
        try {
            AppSession session = AppSession.getInstance();
            String remoteConfig;
            try {
                // Only the first cached value is used. A null or empty array, or a query that
                // throws, yields an empty string, which skips the override.
                String[] values = session.valueStore.queryBatch(ProviderUris.getInstance().remoteConfigUri, true);
                if (values != null && values.length > 0) {
                    remoteConfig = values[0];
                } else {
                    remoteConfig = "";
                }
            } catch (Exception e) {
                SdkLogger.logException(e);
                remoteConfig = "";
            }
            if (!TextUtils.isEmpty(remoteConfig)) {
                try {
                    JSONObject remoteJson = new JSONObject(remoteConfig);
                    // Each field is overridden only when present and non-empty; for example, a
                    // cache of {"flushEncryptType":"b"} changes the encryption to "b" and keeps
                    // REPORT_URL_RELEASE.
                    if (!TextUtils.isEmpty(remoteJson.optString("reportURL"))) {
                        config.reportUrl = remoteJson.optString("reportURL");
                    }
                    if (!TextUtils.isEmpty(remoteJson.optString("flushEncryptType"))) {
                        config.flushEncryptType = remoteJson.optString("flushEncryptType");
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves both values as set above.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 每个 ApplicationContext 只创建一个实例
        Context sdkContext = appContext.context;
        HashMap instances = TrackerInstance.instances;
        TrackerInstance tracker;
        // Lookup and insert happen under the map's lock, so two concurrent calls cannot both
        // create a tracker. A repeat call keeps the existing tracker, which was built with its
        // original config.
        synchronized (instances) {
            Context applicationContext = sdkContext.getApplicationContext();
            if (!instances.containsKey(applicationContext)) {
                tracker = new TrackerInstance(applicationContext, config);
                instances.put(applicationContext, tracker);
            } else {
                tracker = (TrackerInstance) instances.get(applicationContext);
            }
        }
        // Events go to this tracker whether it was just created or reused.
        appContext.uploader = tracker;
        // The dispatcher must be set here, because the dispatch calls near the end go through
        // appContext.dispatcher.
        appContext.dispatcher = EventDispatcher.getInstance();

        // The runner is created only once; repeated init calls keep the first runner and its
        // thread.
        if (appContext.taskRunner == null) {

            TaskRunner processor = new TaskRunner();
            try {
                processor.payload = EventDispatcher.getInstance();
                // A one-thread executor over an unbounded queue, so work handed to it runs one
                // task at a time in submission order.
                processor.target = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(0));
            } catch (Exception e) {
                SdkLogger.logException(e);
            }

            appContext.taskRunner = processor;
            // The runner gets its own named thread, separate from the executor's worker.
            new Thread(appContext.taskRunner, "YusEventTaskQueueThread").start();
        }
        // Double-checked locking installs the handler only once per process, even under concurrent
        // init calls.
        if (YusUncaughtExceptionHandler.instance == null) {
            synchronized (YusUncaughtExceptionHandler.class) {
                if (YusUncaughtExceptionHandler.instance == null) {
                    YusUncaughtExceptionHandler exceptionHandler = new YusUncaughtExceptionHandler();
                    // The previous default handler is kept on the new one before replacing it, so
                    // it is not lost.
                    exceptionHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
                    YusUncaughtExceptionHandler.instance = exceptionHandler;
                }
            }
        }
        try {
            // The cast requires the application context to be an Application; if it fails, the
            // exception is logged and lifecycle registration is skipped.
            Application application = (Application) context.getApplicationContext();

            // The tracker is stored on AppContext before registration, so the crash-listener step
            // below reads the same instance.
            appContext.startupTracker = new StartupTracker(context);
            application.registerActivityLifecycleCallbacks(DeviceUtil.getInstance());
            application.registerActivityLifecycleCallbacks(appContext.startupTracker);
            StartupTracker startupTracker = appContext.startupTracker;
            if (startupTracker != null) {
                ArrayList listeners = YusUncaughtExceptionHandler.listeners;
                // The contains check keeps the crash listener list free of duplicates.
                if (!listeners.contains(startupTracker)) {
                    listeners.add(startupTracker);
                }
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }

        // Tasks are queued in the order written: ContextTask mode 1, then mode 0, then
        // AppInitTask.
        appContext.dispatcher.dispatch(new ContextTask(context, 1));
        appContext.dispatcher.dispatch(new ContextTask(context, 0));

        appContext.dispatcher.dispatch(new AppInitTask(0));
        // Taken as AppContext already holds it; this method never sets it.
        RequestCallback configCallback = appContext.configCallback;
        try {
            String configUrl = AppContext.getInstance().config.configUrl;
            // The request is skipped if the config URL is empty.
            if (!TextUtils.isEmpty(configUrl)) {
                // With the defaults, the body is
                // {"platform":"Android","appId":"YOUR_APP_ID","sdkVersion":"1.0.1","channel":"your_channel"}.
                JSONObject requestBody = new JSONObject();
                requestBody.put("platform", "Android");

                requestBody.put("appId", AppContext.getInstance().config.appId);
                requestBody.put("sdkVersion", "1.0.1");
                requestBody.put("channel", AppContext.getInstance().config.channel);

                String payload = requestBody.toString();
                CollectionHelper collectionHelper = new CollectionHelper();
                // The body is sent to the config URL in the background with configCallback, so
                // init returns without waiting for the reply.
                collectionHelper.executeInBackground(configUrl, payload, 1, configCallback);
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }
}
