/*
 * Routes Android messages for a location manager in one of two roles, chosen by type. Type 0 runs
 * commands on the manager: listener registration, starting and stopping the GPS, network and
 * coarse locators, option changes, background mode and result delivery. Any other type receives
 * results and either forwards them to the service or re-posts them to manager.actionHandler under
 * a new what code (1→11, 2/8→12, 15/17→16, 100/101→1028). A locator result therefore takes two
 * hops before it reaches the command path. Both roles read and change the same manager fields,
 * such as listeners, option and the locators, and any exception is logged with the label of the
 * last case reached.
 */
package app.sensor;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import location.AmapLocation;
import location.LocationListener;
import location.LocationOption;

import java.util.ArrayList;

/**
 * 定位Handler：type为0时处理管理器指令，否则处理定位服务返回的结果
 *
 */
public final class MainHandler extends Handler {

    /**
     * Selects the branch in handleMessage: 0 is the command role, and every other value is the
     * result role.
     */
    public final int type;

    /**
     * Every case reads or changes this manager's fields or calls its methods, so both roles share
     * its state.
     */
    public final AmapLocationManager manager;

    /**
     * Uses the default Handler constructor, so it binds to the calling thread's Looper, and it
     * always takes the result role (type 1).
     */
    public MainHandler(AmapLocationManager paramAmapLocationManager) {
        super();
        type = 1;
        manager = paramAmapLocationManager;
    }


    /**
     * Binds to the given Looper and takes the role given by paramInt; passing 0 builds the command
     * handler.
     */
    public MainHandler(AmapLocationManager paramAmapLocationManager, Looper paramLooper, int paramInt) {
        super(paramLooper);
        type = paramInt;
        manager = paramAmapLocationManager;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message paramMessage) {
        // Label passed to the logging catch blocks. Most cases overwrite it before doing work, so
        // a failure names the last action reached. Cases 1029, 1030 and 1034 never set it and log
        // the plain text.
        String str = "handleMessage";
        switch (type) {
            case 0:
                try {
                    super.handleMessage(paramMessage);
                    // While the service is flagged unavailable, every command is dropped after one
                    // error log, including destroy and listener changes.
                    if (LocationConfig.serviceUnavailable) {
                        Log.e("AMapLocationClient", "SERVICE_NOT_AVAILABLE");
                        return;
                    }
                    // Codes below 1000 arrive here only as re-posts from the result role; codes
                    // from 1002 upward are commands.
                    int i = paramMessage.what;
                    if (i == 11) {
                        str = "handleMessage ACTION_LBS_LOCATIONSUCCES";
                        manager.onLbsLocationSuccess(paramMessage.getData());
                        return;
                    }
                    if (i == 12) {
                        str = "handleMessage ACTION_GPS_LOCATIONSUCCESS";
                        AmapLocationManager.onGpsLocationSuccess(manager, paramMessage);
                        return;
                    }
                    if (i == 16) {
                        str = "handleMessage ACTION_NETWORK_LOCATIONSUCCESS";
                        AmapLocationManager.onNetworkLocationSuccess(manager, paramMessage);
                        return;
                    }
                    if (i == 1011) {
                        // The service is sent code 14, the same code that 1004 sends on stop,
                        // before the manager is destroyed.
                        manager.sendServiceMessage(14, null);
                        str = "handleMessage DESTROY";
                        manager.destroy();
                        return;
                    }
                    switch (i) {
                        case 1002: {
                            str = "handleMessage SET_LISTENER";
                            // A null listener throws, but the outer catch logs the exception, so
                            // the caller sees no error. The list is created on first use, and a
                            // listener added twice is stored once.
                            LocationListener localListener = (LocationListener) paramMessage.obj;
                            if (localListener == null) {
                                throw new IllegalArgumentException("listener参数不能为null");
                            }
                            if (manager.listeners == null) {
                                manager.listeners = new ArrayList();
                            }
                            if (!manager.listeners.contains(localListener)) {
                                manager.listeners.add(localListener);
                            }
                            return;
                        }
                        case 1003:
                            str = "handleMessage START_LOCATION";
                            // The manager starts first, then the service is sent code 13.
                            manager.startLocation();
                            manager.sendServiceMessage(13, null);
                            return;
                        case 1004:
                            str = "handleMessage STOP_LOCATION";
                            // Mirrors 1003: the manager stops locally, then the service is sent
                            // code 14.
                            manager.stopLocation();
                            manager.sendServiceMessage(14, null);
                            return;
                        case 1005: {
                            str = "handleMessage REMOVE_LISTENER";
                            LocationListener localListener = (LocationListener) paramMessage.obj;
                            // A listener that is not registered is ignored. Once the list is
                            // empty, location stops locally, and only stopLocation runs here.
                            if ((!manager.listeners.isEmpty()) && (manager.listeners.contains(localListener))) {
                                manager.listeners.remove(localListener);
                            }
                            if (manager.listeners.isEmpty()) {
                                manager.stopLocation();
                            }
                            return;
                        }
                        case 1014:
                            str = "handleMessage ACTION_SAVE_LAST_LOCATION";
                            AmapLocationManager.saveLastLocation(manager, paramMessage);
                            return;
                        case 1015:
                            str = "handleMessage START_GPS_LOCATION";
                            // Starts GPS with the current option and arms the 1025 watchdog to
                            // fire in 300000 ms (five minutes).
                            manager.gpsLocator.start(manager.option);
                            manager.sendActionDelayed(1025, 300000L, null);
                            return;
                        case 1016:
                            str = "handleMessage START_LBS_LOCATION";
                            // Under coarse-only permission, no location request is made. A
                            // DefaultLocation carrying error code 20 is delivered to the manager
                            // instead, and any failure in that delivery is logged under its own
                            // tag.
                            if (FileStore.isCoarsePermissionOnly(manager.context)) {
                                // 模糊权限下返回错误定位结果
                                try {
                                    Reporter.reportEvent(null, 2153);
                                    AmapLocation localLocation = new DefaultLocation();
                                    localLocation.setErrorCode(20);
                                    localLocation.errorInfo = "模糊权限下不支持低功耗定位#2001";
                                    manager.deliverLocation(localLocation);
                                } catch (Throwable localsable) {
                                    Storage.logError(
                                            "ALManager",
                                            "apsLocation:callback",
                                            localsable
                                             );
                                }
                                return;
                            }
                            // While GPS is still locating, this command re-posts itself every 1000
                            // ms and starts LBS only once GPS has stopped.
                            if (manager.gpsLocator.isLocating()) {
                                manager.sendActionDelayed(
                                        1016,
                                        1000L,
                                        null
                                          );
                                return;
                            }
                            AmapLocationManager.startLbsLocation(manager);
                            return;
                        case 1017:
                            str = "handleMessage STOP_GPS_LOCATION";
                            // Removing the pending 1025 message stops the watchdog, so a stopped
                            // GPS is not restarted five minutes later.
                            manager.gpsLocator.stop();
                            manager.removeAction(1025);
                            return;
                        case 1018:
                            str = "handleMessage SET_OPTION";
                            // The option is stored even when null, and applyOption runs only for a
                            // non-null one. Later cases that read manager.option, such as 1015 and
                            // 1031, then see null.
                            manager.option = (LocationOption) paramMessage.obj;
                            if (manager.option != null) {
                                AmapLocationManager.applyOption(manager);
                            }
                            return;
                        case 1023:
                            str = "handleMessage ACTION_ENABLE_BACKGROUND";
                            AmapLocationManager.enableBackground(manager, paramMessage);
                            return;
                        case 1024:
                            str = "handleMessage ACTION_DISABLE_BACKGROUND";
                            try {
                                // A missing data bundle sends nothing. Extra "j" defaults to true
                                // when absent and is sent together with "g" = 2. Failures are
                                // logged here, so the outer catch never sees them.
                                BaseBundle localBaseBundle = paramMessage.getData();
                                if (localBaseBundle == null) {
                                    return;
                                }
                                boolean bool = localBaseBundle.getBoolean("j", true);
                                Intent mLocationServiceIntent = manager.createServiceIntent();
                                mLocationServiceIntent.putExtra("j", bool);
                                mLocationServiceIntent.putExtra("g", 2);
                                manager.sendServiceIntent(mLocationServiceIntent, false);
                            } catch (Throwable localTorable) {
                                Storage.logError(
                                        "ALManager",
                                        "doDisableBackgroundLocation",
                                        localTorable
                                         );
                            }
                            return;
                        case 1025: {
                            str = "handleMessage ACTION_REBOOT_GPS_LOCATION";
                            // Watchdog for continuous GPS. For example, with the last fix at
                            // elapsed time 1,000,000 ms and now at 1,400,000 ms, the gap of
                            // 400,000 exceeds 300,000, so GPS restarts. The restart uses
                            // manager.option, not the locator's stored option.
                            GpsLocator gpsLocator = manager.gpsLocator;
                            LocationOption localLocationOption = gpsLocator.option;
                            if ((localLocationOption != null) &&
                                (!localLocationOption.onceLocation) &&
                                (SystemClock.elapsedRealtime() - gpsLocator.lastLocationTime > 300000L)) {
                                manager.gpsLocator.stop();
                                manager.gpsLocator.start
                                        (manager.option);
                            }
                            // Re-arms itself on every run, whether or not it restarted GPS, so it
                            // runs every five minutes until 1017 removes it.
                            manager.sendActionDelayed(1025, 300000L, null);
                            return;
                        }
                        case 1026:
                            str = "handleMessage START_COARSE_LOCATION";
                            // Coarse location arms no watchdog, unlike GPS (1015) and network
                            // (1031).
                            manager.coarseLocator.start(manager.option);
                            return;
                        case 1027:
                            str = "handleMessage STOP_COARSE_LOCATION";
                            manager.coarseLocator.stop();
                            return;
                        case 1028:
                            str = "handleMessage ACTION_COARSE_LOCATIONSUCCESS";
                            // Final hop for coarse results that the result role re-posted from
                            // codes 100 and 101.
                            manager.deliverLocation((AmapLocation) paramMessage.obj);
                            return;
                        case 1029: {
                            Bundle localBundle = new Bundle();
                            // The identity hash of this handler, as a decimal string under
                            // "objHash", lets the service tell handler instances apart. Identity
                            // hashes are not guaranteed unique.
                            localBundle.putString("objHash",
                                                   Integer.toString(System.identityHashCode(this)));
                            manager.sendServiceMessage(16, localBundle);
                            return;
                        }
                        case 1030: {
                            Bundle localBundle = new Bundle();
                            localBundle.putString("objHash",
                                                   Integer.toString(System.identityHashCode(this)));
                            // Same payload as 1029, sent under service code 17 instead of 16.
                            manager.sendServiceMessage(17, localBundle);
                            return;
                        }
                        case 1031:
                            str = "handleMessage START_NETWORK_LOCATION";
                            LocationOption localOption = manager.option;
                            // Network location starts only when the option enables it, and then
                            // arms the 1033 watchdog with the same five-minute period.
                            if (localOption.networkLocationEnabled) {
                                manager.networkLocator.start
                                        (localOption);
                                manager.sendActionDelayed(1033, 300000L, null);
                            }
                            return;
                        case 1032:
                            str = "handleMessage STOP_NETWORK_LOCATION";
                            manager.networkLocator.stop();
                            // Cancels the pending network watchdog, the same way 1017 does for
                            // GPS.
                            manager.removeAction(1033);
                            return;
                        case 1033: {
                            str = "handleMessage ACTION_REBOOT_NETWORK_LOCATION";
                            // Network counterpart of 1025. It restarts a continuous network
                            // locator after more than 300000 ms without a fix and always re-arms
                            // itself.
                            NetworkLocator networkLocator = manager.networkLocator;
                            LocationOption localLocationOption = networkLocator.option;
                            if ((localLocationOption != null) &&
                                (!localLocationOption.onceLocation) &&
                                (SystemClock.elapsedRealtime() - networkLocator.lastLocationTime > 300000L)) {
                                manager.networkLocator.stop();
                                manager.networkLocator.start
                                        (manager.option);
                            }
                            manager.sendActionDelayed(
                                    1033,
                                    300000L,
                                    null
                                      );
                            return;
                        }
                        case 1034: {
                            // Unpacks the parcelables under "mapLoc" and "entity" and hands both
                            // to onLocationResult on this handler's thread.
                            Bundle localBundle = paramMessage.getData();
                            AmapLocation localLocation = (AmapLocation) localBundle.getParcelable("mapLoc");
                            LocationEntity localEntity = (LocationEntity) localBundle.getParcelable("entity");
                            localBundle.getSerializable("ex");
                            manager.onLocationResult(
                                    localLocation,
                                    localEntity
                                     );
                            return;
                        }
                        default:
                            // Unknown command codes are ignored.
                            return;
                    }
                } catch (Throwable localThrowable) {
                    // Catches every Throwable, so a bad command is logged and the handler keeps
                    // processing later messages.
                    Storage.logError(
                            "AMapLocationManage$MHandlerr",
                            str,
                            localThrowable
                             );
                }
                return;
            default:
                try {
                    super.handleMessage(paramMessage);
                    // Once the manager is destroyed, every result is dropped, so nothing reaches a
                    // torn-down manager.
                    if (manager.destroyed) {
                        return;
                    }
                    Message localMessage;
                    Bundle localBundle;
                    switch (paramMessage.what) {
                        case 1:
                            str = "handleMessage RESULT_LBS_LOCATIONSUCCESS";
                            // The LBS result bundle is copied onto a new message with code 11, so
                            // onLbsLocationSuccess runs on the command path and not here.
                            localMessage = manager.actionHandler.obtainMessage();
                            localMessage.what = 11;
                            localMessage.setData(paramMessage.getData());
                            manager.actionHandler.sendMessage(localMessage);
                            break;
                        case 8:
                            // Code 8 only adds an event report, then falls through to case 2 and
                            // becomes code 12 with the same obj.
                            Reporter.reportEvent(null, 2141);
                            // 继续按GPS定位成功处理
                        case 2:
                            str = "handleMessage RESULT_GPS_LOCATIONSUCCESS";
                            // Message.obtain() leaves the target unset, and sendMessage on
                            // actionHandler sets that handler as the target.
                            localMessage = Message.obtain();
                            localMessage.what = 12;
                            localMessage.obj = paramMessage.obj;
                            manager.actionHandler.sendMessage(localMessage);
                            break;
                        case 5:
                            str = "handleMessage RESULT_GPS_LOCATIONCHANGE";
                            localBundle = paramMessage.getData();
                            // The locator's change data is enlarged with the manager's current
                            // option as "optBundle" and forwarded to the service as code 10. Codes
                            // 14 and 102 follow the same pattern with service codes 18 and 15.
                            localBundle.putBundle("optBundle", Storage.toBundle(manager.option));
                            manager.sendServiceMessage(10, localBundle);
                            break;
                        case 6:
                            str = "handleMessage RESULT_GPS_GEO_SUCCESS";
                            localBundle = paramMessage.getData();
                            // Geo results are handed to the GPS locator only when it exists;
                            // otherwise they are dropped.
                            if (manager.gpsLocator != null) {
                                manager.gpsLocator.onGeoSuccess(localBundle);
                            }
                            break;
                        case 7:
                            str = "handleMessage RESULT_NGPS_ABLE";
                            paramMessage.getData().getBoolean("ngpsAble");
                            break;
                        case 9:
                            str = "handleMessage RESULT_INSTALLED_MOCK_APP";
                            // Static field, so the flag is shared across every manager instance.
                            AmapLocationManager.mockAppInstalled = paramMessage.getData().getBoolean("installMockApp");
                            break;
                        case 10:
                            str = "handleMessage RESULT_LBS_ON_CALLBACK";
                            // Dispatched directly on this handler's thread, without the hop to
                            // actionHandler.
                            AmapLocationManager.dispatchLocation(manager, (AmapLocation) paramMessage.obj);
                            break;
                        case 13:
                            str = "handleMessage RESULT_CACHE_CALLBACK";
                            // A cached location is dispatched when present. Otherwise a new "LBS"
                            // location carrying error code 33 is dispatched, so callers always
                            // receive a callback.
                            if (manager.lastLocation != null) {
                                AmapLocation localMessage2 = manager.lastLocation;
                                AmapLocationManager.dispatchLocation(manager, localMessage2);
                            } else {
                                AmapLocation localMessage3 = new AmapLocation("LBS");
                                localMessage3.setErrorCode(33);
                                AmapLocationManager.dispatchLocation(manager, localMessage3);
                            }
                            break;
                        case 14:
                            str = "handleMessage RESULT_NETWORK_LOCATIONCHANGE";
                            localBundle = paramMessage.getData();
                            localBundle.putBundle("optBundle", Storage.toBundle(manager.option));
                            manager.sendServiceMessage(18, localBundle);
                            break;
                        case 17:
                            // Code 17 adds an event report, then falls through to case 15 and
                            // becomes command 16.
                            Reporter.reportEvent(null, 2131);
                            // 继续按网络定位成功处理
                        case 15:
                            str = "handleMessage RESULT_NETWORK_LOCATIONSUCCESS";
                            localMessage = Message.obtain();
                            localMessage.what = 16;
                            localMessage.obj = paramMessage.obj;
                            manager.actionHandler.sendMessage(localMessage);
                            break;
                        case 18:
                            str = "handleMessage RESULT_NETWORK_GEO_SUCCESS";
                            localBundle = paramMessage.getData();
                            // Network geo results reach the network locator only when it exists.
                            if (manager.networkLocator != null) {
                                manager.networkLocator.onGeoSuccess(localBundle);
                            }
                            break;
                        case 19:
                            str = "handleMessage RESULT_COMMUNAL_GEO_SUCCESS";
                            localBundle = paramMessage.getData();
                            AmapLocation aMapLocation = (AmapLocation) localBundle
                                    .getParcelable("loc");
                            break;
                        case 100:
                            // Code 100 adds an event report, then falls through to case 101 and
                            // becomes command 1028.
                            Reporter.reportEvent(null, 2155);
                            // 继续按模糊定位成功处理
                        case 101:
                            str = "handleMessage RESULT_COARSE_LOCATIONSUCCESS";
                            localMessage = Message.obtain();
                            localMessage.what = 1028;
                            localMessage.obj = paramMessage.obj;
                            manager.actionHandler.sendMessage(localMessage);
                            break;
                        case 102:
                            str = "handleMessage RESULT_COARSE_LOCATIONCHANGE";
                            localBundle = paramMessage.getData();
                            localBundle.putBundle("optBundle", Storage.toBundle(manager.option));
                            manager.sendServiceMessage(15, localBundle);
                            break;
                        case 103:
                            str = "handleMessage RESULT_COARSE_GEO_SUCCESS";
                            localBundle = paramMessage.getData();
                            // Coarse geo results reach the coarse locator only when it exists.
                            if (manager.coarseLocator != null) {
                                manager.coarseLocator.onGeoSuccess(localBundle);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Throwable localZeroMessage) {
                    // Any failure in the result role is logged under this tag with the current
                    // label and then swallowed.
                    Storage.logError("AmapLocationManager$MainHandler", str, localZeroMessage);
                }
                return;
        }

    }


}
