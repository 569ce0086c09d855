// Stand-in for the Capacitor AppUpdate plugin's callbacks.
package io.capawesome.capacitorjs.plugins.appupdate;

import com.getcapacitor.PluginCall;

import store.StoreUpdateInfo;

public class AppUpdatePlugin {
    public static void onUpdateInfoFailure(Object call, Exception exception) {
        ((PluginCall) call).reject(exception.getMessage());
    }

    public static void onUpdateInfoSuccess(AppUpdatePlugin plugin, PluginCall call, StoreUpdateInfo info) {
        call.resolve();
    }
}
