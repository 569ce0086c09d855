/*
 * A Kotlin suspend lambda of two arguments that, given a TaskScope, asks the FilesystemPlugin to
 * run with the given FilePath permissions for a call. It hands the plugin a PermissionBlock that
 * wraps the action and the scope. create builds a fresh copy holding the scope, invoke runs that
 * copy once, and invokeSuspend does the work.
 */
package app.bridge;

import com.capacitorjs.plugins.filesystem.FilesystemPlugin;
import com.getcapacitor.PluginCall;

import kotlin.coroutines.Continuation;
import functions.ActionFunction;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import runtime.FilePath;
import runtime.TaskScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class PermissionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PluginCall call;
   public final ActionFunction action;
   public Object result;
   public final FilePath permissions;
   public final FilesystemPlugin plugin;

   @Override
   public final Continuation create(Object value, Continuation completion) {
      PermissionCoroutine coroutine = new PermissionCoroutine(this.plugin, this.permissions, this.call, this.action, completion);
      // The scope is kept in result, where invokeSuspend later reads it back as a TaskScope.
      coroutine.result = value;
      return coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      PermissionCoroutine coroutine = (PermissionCoroutine) this.create((TaskScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // The body runs once, right away. Unit is returned without waiting for the permission
      // outcome.
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object suspension) {
      // A failed Result passed in is rethrown here, before any permission request is made.
      ResultKt.throwOnFailure(suspension);
      TaskScope scope = (TaskScope) result;
      PermissionBlock continuation = new PermissionBlock(action, scope, null);
      plugin.runWithPermission(permissions, call, continuation);
      return Unit.INSTANCE;
   }

   public PermissionCoroutine(FilesystemPlugin plugin, FilePath permissions, PluginCall call, ActionFunction action, Continuation $completion) {
      // Arity 2 matches Function2's scope and completion arguments.
      super(2, $completion);
      this.plugin = plugin;
      this.permissions = permissions;
      this.call = call;
      this.action = action;
   }
}
