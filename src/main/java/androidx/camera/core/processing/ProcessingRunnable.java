/*
 * Packs a target, three arguments and a kind code into a Runnable that casts them back to concrete
 * types when run and forwards them to one of two static helpers. Kind 0 starts GL renderer setup
 * on a surface processor, passing along a dynamic range, shader provider and future completer; any
 * other kind invokes a plugin method through a bridge for a given call.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;

public final class ProcessingRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are stored untyped and only cast in run, so a kind that does not match the
     * argument set fails with ClassCastException at run time, not here.
     */
    public ProcessingRunnable(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) target;
                DynamicRange dynamicRange = (DynamicRange) this.first;
                ShaderProvider shaderProvider = (ShaderProvider) this.second;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.third;
                DefaultSurfaceProcessor.initGlRenderer(processor, dynamicRange, shaderProvider, completer);
                break;
            }
            // The order differs from kind 0: the plugin handle comes from first and the bridge
            // from target.
            default: {
                PluginHandle pluginHandle = (PluginHandle) this.first;
                Bridge bridge = (Bridge) target;
                String callbackId = (String) this.second;
                PluginCall call = (PluginCall) this.third;
                Bridge.invokePluginMethod(bridge, pluginHandle, callbackId, call);
                break;
            }
        }
    }
}
