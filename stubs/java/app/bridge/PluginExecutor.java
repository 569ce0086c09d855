// Stand-in for the desktop-mode plugin executor.
package app.bridge;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

public interface PluginExecutor {
    JSObject execute(String pluginName, PluginCall call, Bridge bridge, CameraBridge events) throws Exception;
}
