/*
 * Packs two untyped references into one object that can serve as a download-progress emitter, a
 * config option matcher or a future resolver, and each callback casts the pair to the types it
 * needs. Only the callback that matches how the pair was built can be used; any other callback
 * fails its cast with ClassCastException.
 */
package app.bridge;

import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.CameraX;
import androidx.camera.core.impl.Config;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.capacitorjs.plugins.filesystem.FilesystemPlugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.plugin.util.HttpRequestHandler;

import io.capawesome.capacitorjs.plugins.appupdate.AppUpdatePlugin;

public final class CameraBridge implements HttpRequestHandler.ProgressEmitter, Config.OptionMatcher, CallbackToFutureAdapter.Resolver {
   public final Object first;
   public final Object second;

   /**
    * The order is reversed here: the call becomes first and the plugin becomes second.
    */
   public CameraBridge(AppUpdatePlugin plugin, PluginCall call) {
      this.second = plugin;
      this.first = call;
   }

   public CameraBridge(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public void emit(Integer transferredBytes, Integer totalBytes) {
      // This needs first to be a PluginCall and second to be a FilesystemPlugin.
      FilesystemPlugin.onDownloadProgress((PluginCall) first, (FilesystemPlugin) second, transferredBytes, totalBytes);
   }

   @Override
   public boolean onOptionMatched(Config.Option option) {
      return CaptureRequestOptions.Builder.copyOption(((CaptureRequestOptions.Builder) first), (Config) second, option);
   }

   @Override
   public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
      CameraX cameraX = (CameraX) second;
      return ProcessCameraProvider.attachInitializeCameraX(((ProcessCameraProvider) first), completer, cameraX);
   }
}
