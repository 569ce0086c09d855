/*
 * Runs a named plugin through a PluginExecutor, then posts the outcome to a Handler as a
 * CallbackRunnable for the AppSession callback, so the callback runs on whatever thread that
 * handler serves.
 */
package app.bridge;

import android.os.Handler;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.session.AppSession;

public final class DesktopModeRunnable implements Function0 {
   public final PluginCall call;
   public final PluginExecutor pluginLoader;
   public final Handler handler;
   public final Bridge bridge;
   public final AppSession callback;
   public final String pluginName;
   public final CameraBridge eventBridge;

   // Runs the plugin and posts either its result or the failure back through the handler.
   @Override
   public final Object invoke() {
      try {
         JSObject result = pluginLoader.execute(pluginName, call, bridge, eventBridge);
         // Tag 0 marks a successful result.
         handler.post(new CallbackRunnable(0, callback, result));
      } catch (Exception error) {
         // Tag 1 carries the exception. Only Exception is caught, so an Error escapes invoke and
         // nothing is posted.
         handler.post(new CallbackRunnable(1, callback, error));
      }
      // Unit satisfies Function0; the real outcome reaches the caller only through the handler.
      return Unit.INSTANCE;
   }

   public DesktopModeRunnable(PluginExecutor loader, String pluginName, PluginCall call, Bridge bridge, CameraBridge eventBridge, Handler handler, AppSession callback) {
      this.pluginLoader = loader;
      this.pluginName = pluginName;
      this.call = call;
      this.bridge = bridge;
      this.eventBridge = eventBridge;
      this.handler = handler;
      this.callback = callback;
   }
}
