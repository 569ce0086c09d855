// Stand-in for the Capacitor Filesystem plugin's download worker (url, call, bridge, progress emitter).
package app.bridge;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

public interface PluginExecutor {
    JSObject execute(String pluginName, PluginCall call, Bridge bridge, CameraBridge events) throws Exception;
}
