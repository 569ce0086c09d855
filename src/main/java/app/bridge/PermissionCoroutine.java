package app.bridge;

import com.capacitorjs.plugins.filesystem.FilesystemPlugin;
import com.getcapacitor.PluginCall;

import async.Resumable;
import functions.ActionFunction;
import functions.PairTransform;
import lang.VoidResult;
import runtime.FilePath;
import runtime.TaskScope;
import tasks.SuspendTask;
import tracing.TraceUtils;

/**
 * Runs action under the plugin's permission check for the given path, inside a task scope.
 */
public final class PermissionCoroutine extends SuspendTask implements PairTransform {
   public final PluginCall call;
   public final ActionFunction action;
   public Object result;
   public final FilePath permissions;
   public final FilesystemPlugin plugin;

   @Override
   public final Resumable create(Object value, Resumable completion) {
      PermissionCoroutine coroutine = new PermissionCoroutine(this.plugin, this.permissions, this.call, this.action, completion);
      // The incoming value is kept and later read back as the TaskScope.
      coroutine.result = value;
      return coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      PermissionCoroutine coroutine = (PermissionCoroutine) this.create((TaskScope) scope, (Resumable) completion);
      VoidResult unit = VoidResult.INSTANCE;
      // The body runs once, right away. VoidResult is returned without waiting for the permission
      // outcome.
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object suspension) {
      TraceUtils.checkResult(suspension);
      TaskScope scope = (TaskScope) result;
      PermissionBlock continuation = new PermissionBlock(action, scope, null);
      plugin.runWithPermission(permissions, call, continuation);
      return VoidResult.INSTANCE;
   }

   public PermissionCoroutine(FilesystemPlugin plugin, FilePath permissions, PluginCall call, ActionFunction action, Resumable $completion) {
      // 2 matches the two arguments that invoke takes.
      super(2, $completion);
      this.plugin = plugin;
      this.permissions = permissions;
      this.call = call;
      this.action = action;
   }
}
