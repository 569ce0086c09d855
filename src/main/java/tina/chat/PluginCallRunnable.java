/*
 * Runnable whose two constructors fix the kind. One captures a NativeInputPlugin call and a
 * visibility flag, the other a NativeWebViewPlugin call and a desktop-mode flag. run passes the
 * flag to the matching plugin method.
 */
package tina.chat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

public final class PluginCallRunnable implements Runnable {
    public final int kind;
    public final Plugin plugin;
    public final PluginCall call;
    public final boolean flag;

    public PluginCallRunnable(NativeInputPlugin plugin, PluginCall call, boolean visible) {
        kind = 0;
        this.plugin = plugin;
        this.call = call;
        this.flag = visible;
    }

    /**
     * The kind is set by which constructor is used, so the runtime type of the plugin field always
     * matches the cast in run.
     */
    public PluginCallRunnable(NativeWebViewPlugin plugin, boolean enabled, PluginCall call) {
        kind = 1;
        this.plugin = plugin;
        this.flag = enabled;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NativeInputPlugin.dispatchSetNativeInputVisibility((NativeInputPlugin) plugin, call, flag);
                return;
            default:
                NativeWebViewPlugin.runSetDesktopMode((NativeWebViewPlugin) plugin, flag, call);
        }
    }
}
