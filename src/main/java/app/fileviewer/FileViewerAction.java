/*
 * A function that, given an Activity, calls one of three static FileViewerPlugin methods with the
 * stored plugin, path and call, chosen by kind.
 */
package app.fileviewer;

import android.app.Activity;

import com.capacitorjs.plugins.fileviewer.FileViewerPlugin;
import com.getcapacitor.PluginCall;

import kotlin.jvm.functions.Function1;

public final class FileViewerAction implements Function1 {
   public final FileViewerPlugin plugin;
   public final String path;
   public final PluginCall call;
   public final int kind;

   @Override
   public final Object invoke(Object value) {
      // The argument must be an Activity, or the cast throws ClassCastException.
      Activity activity = (Activity) value;
      switch (kind) {
         case 0:
            return FileViewerPlugin.f(plugin, path, call, activity);
         case 1:
            return FileViewerPlugin.c(plugin, path, call, activity);
         default:
            // Any kind other than 0 or 1, including a negative one, falls through to e.
            return FileViewerPlugin.e(plugin, path, call, activity);
      }
   }

   public FileViewerAction(FileViewerPlugin plugin, String path, PluginCall call, int kind) {
      this.kind = kind;
      this.plugin = plugin;
      this.path = path;
      this.call = call;
   }
}
