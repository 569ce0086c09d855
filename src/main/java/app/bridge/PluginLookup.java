/*
 * Defers a choice between static calls until invoke runs: kind 0 calls FilesystemPlugin.d(), kind
 * 1 calls FileViewerPlugin.d(), and any other kind calls FileViewerPlugin.g().
 */
package app.bridge;

import com.capacitorjs.plugins.filesystem.FilesystemPlugin;
import com.capacitorjs.plugins.fileviewer.FileViewerPlugin;

import kotlin.jvm.functions.Function0;

public final class PluginLookup implements Function0 {

   public final int kind;

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return FilesystemPlugin.d();
         case 1:
            return FileViewerPlugin.d();
         default:
            return FileViewerPlugin.g();
      }
   }

   public PluginLookup(int kind) {
      this.kind = kind;
   }
}
