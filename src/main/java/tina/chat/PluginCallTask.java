/*
 * Runnable that needs only a PluginCall and passes it to a static handler chosen by kind: 0 reads
 * NativeInputPlugin's input text, 1 destroys a NativeViewPlugin view, and any other value
 * initialises one.
 */
package tina.chat;

import com.getcapacitor.PluginCall;

public final class PluginCallTask implements Runnable {
    public final int kind;
    public final PluginCall call;

    public PluginCallTask(PluginCall call, int kind) {
        this.kind = kind;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NativeInputPlugin.dispatchGetInputText(call);
                return;
            case 1:
                NativeViewPlugin.runDestroyView(call);
                return;
            default:
                NativeViewPlugin.runInitView(call);
                return;
        }
    }
}
