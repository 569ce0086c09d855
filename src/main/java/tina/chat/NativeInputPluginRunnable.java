/*
 * Runnable that runs one NativeInputPlugin setup step chosen by kind: 0 initialises the native
 * input, 1 sets up its listeners, and any other value sets up the keyboard listener.
 */
package tina.chat;

public final class NativeInputPluginRunnable implements Runnable {
    public final int kind;
    public final NativeInputPlugin plugin;

    public NativeInputPluginRunnable(NativeInputPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NativeInputPlugin.dispatchInitializeNativeInput(plugin);
                return;
            case 1:
                NativeInputPlugin.dispatchSetupNativeInputListeners(plugin);
                return;
            default:
                NativeInputPlugin.dispatchSetupKeyboardListener(plugin);
        }
    }
}
