/*
 * Runnable that runs one MultiWebViewPlugin step for a captured PluginCall: kind 0 initialises a
 * view, and every other kind destroys one.
 */
package tina.chat;

import com.getcapacitor.PluginCall;

public final class MultiWebViewPluginCallRunnable implements Runnable {
    public final int kind;
    public final MultiWebViewPlugin plugin;
    public final PluginCall call;

    public MultiWebViewPluginCallRunnable(MultiWebViewPlugin plugin, PluginCall call, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        // Only 0 is matched, so any other kind, such as 1 or 2, leads to runDestroyView.
        switch (kind) {
            case 0:
                MultiWebViewPlugin.runInitView(plugin, call);
                return;
            default:
                MultiWebViewPlugin.runDestroyView(plugin, call);
        }
    }
}
