package executor;

import account.AccountAccessor;
import account.Checks;

import api.ApiKey;
import api.ApiManager;
import api.Worker;

import app.bridge.CameraBridge;
import app.dispatch.LimitedWorkDispatcher;
import app.sensor.UpdateCompleteListener;
import app.theme.PreviewState;
import app.theme.SelectionFragment;

import bitmap.HardwareState;

import callback.CompleteListener;
import callback.CompletionSource;

import client.ConnectionHandler;

import completion.ListenerHolder;

import listener.RequestCallback;

import connect.ConnectionRequest;

import kotlin.coroutines.EmptyCoroutineContext;

import coroutines.CoroutineErrors;
import coroutines.TaskDispatcher;

import listener.ListenerEntry;
import listener.TaskState;

import log.SdkLogger;

import pool.PoolThreadFactory;

import result.ConnectResult;

import app.session.AppSession;

import store.StoreUpdateInfo;

import task.PendingTask;

import thread.ThreadCallback;

import toast.ToastHost;

import update.UpdateFailureListener;

import util.ThreadAsserts;

import websocket.SocketConnection;
import websocket.SocketHost;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.manager.FirstFrameDrawListener;
import com.getcapacitor.PluginCall;
import com.luck.picture.lib.magical.MagicalView;

import io.capawesome.capacitorjs.plugins.appupdate.AppUpdatePlugin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable whose behaviour is chosen by mode. Target and payload are untyped, and each mode casts
 * them to its own types, so a mismatched pair fails with ClassCastException only when run.
 */
public final class TaskRunner implements Runnable {
    public final int mode;
    public Object target;
    public Object payload;

    public TaskRunner(
        int mode,
        Object target,
        Object payload
    ) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Mode 7 constructor. The payload list is reused as scratch space on every sweep of the host's
     * connections.
     */
    public TaskRunner(SocketHost dispatcher) {
        this.mode = 7;
        this.target = dispatcher;
        this.payload = new ArrayList<SocketConnection>();
    }

    /**
     * flag is not used. Note the order: the first argument becomes payload and the second becomes
     * target.
     */
    public TaskRunner(
        Object pendingList,
        Object mainTh,
        int mode,
        boolean flag) {
        this.mode = mode;
        this.payload = pendingList;
        this.target = mainTh;
    }

    /**
     * Leaves target and payload null, so running this in mode 0 logs the resulting error and
     * returns at once.
     */
    public TaskRunner() {
        this.mode = 0;
    }

    /**
     * Closes the client's output stream only if one is set. An IOException is reported through
     * onWebsocketError, with payload as the socket argument.
     */
    public void closeOutput() {
        org.java_websocket.client.WebSocketClientInternals client = (org.java_websocket.client.WebSocketClientInternals) target;
        try {
            if (org.java_websocket.client.WebSocketClientInternals.access$400(client) != null)
                org.java_websocket.client.WebSocketClientInternals.access$400(client).close();
        } catch (IOException e) {
            client.onWebsocketError(
                    (org.java_websocket.client.WebSocketClientInternals) payload,
                    e);
        }
    }

    /**
     * Blocks on the client's outgoing queue and writes each buffer in turn, flushing after every
     * one, until the thread is interrupted.
     */
    public void writeLoop() throws IOException {
        org.java_websocket.client.WebSocketClientInternals client = (org.java_websocket.client.WebSocketClientInternals) target;
        try {
            while (!Thread.interrupted()) {

                ByteBuffer buffer = (ByteBuffer) org.java_websocket.client.WebSocketClientInternals.access$200(client).outQueue.take();
                // Writes from index 0 up to limit(), so each buffer needs position 0 and an
                // accessible backing array.
                org.java_websocket.client.WebSocketClientInternals.access$300(client).write(buffer.array(), 0, buffer.limit());
                org.java_websocket.client.WebSocketClientInternals.access$300(client).flush();
            }
        } catch (InterruptedException e) {
            // On interrupt, buffers still queued are written out before the loop ends. Iterating
            // the queue does not remove them.
            for (ByteBuffer buffer : (LinkedBlockingQueue<ByteBuffer>) org.java_websocket.client.WebSocketClientInternals.access$200(client).outQueue) {
                org.java_websocket.client.WebSocketClientInternals.access$300(client).write(buffer.array(), 0, buffer.limit());
                org.java_websocket.client.WebSocketClientInternals.access$300(client).flush();
            }
            // take() cleared the interrupt flag, so it is set again for code further up the
            // thread.
            Thread.currentThread().interrupt();
        }
    }



    @Override
    public final void run() {
        switch (this.mode) {
            // Takes commands from the queue in payload without end and passes each to the executor
            // in target. A failed take is logged and leaves the command null. Any exception from
            // execute ends the loop.
            case 0: {
                TaskRunner execThreadHandler = this;
                Runnable command = null;
                while (true) {
                    try {
                        SyncHolder waiterThread = (SyncHolder) execThreadHandler.payload;
                        waiterThread.getClass();
                        try {
                            command = (Runnable) ((LinkedBlockingQueue) waiterThread.resource).take();
                        }
                        catch (Exception t) {
                            SdkLogger.logError(t);
                            command = null;
                        }

                        ((ThreadPoolExecutor) execThreadHandler.target).execute(command);
                    }
                    catch (Exception t) {
                        SdkLogger.logError(t);
                        return;
                    }
                }
            }
            case 1: {
                LimitedWorkDispatcher limitedDispatcher;
                TaskDispatcher dispatcher;
                int runCount = 0;
                // Runs queued tasks in place; after 16 of them, hands the rest back to the dispatcher if it asks for it
                while (true) {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable t) {
                        // A failing task goes to the coroutine exception handler and does not stop
                        // the loop.
                        CoroutineErrors.handleException(t, EmptyCoroutineContext.INSTANCE);
                    }
                    limitedDispatcher = (LimitedWorkDispatcher) this.target;
                    Runnable next = limitedDispatcher.obtainNextTask();
                    if (next == null) {
                        return;
                    }
                    this.payload = next;
                    // runCount is never reset, so once 16 tasks have run, every further task
                    // checks isDispatchNeeded.
                    if (++runCount < 16) {
                        continue;
                    }
                    dispatcher = limitedDispatcher.dispatcher;
                    if (dispatcher.isDispatchNeeded(limitedDispatcher)) {
                        break;
                    }
                }
                // Re-dispatches this same runner; the next task is already stored in payload, so
                // none is lost.
                dispatcher.dispatch(limitedDispatcher, this);
                return;
            }
            // onFinish always follows onSuccess.
            case 2: {
                ThreadCallback callback = (ThreadCallback) this.target;
                callback.onSuccess(this.payload);
                callback.onFinish();
                return;
            }
            // A failure is only logged, and onFinish still runs, so completion is signalled either
            // way.
            case 3: {
                ThreadCallback callback = (ThreadCallback) this.target;
                Throwable th = (Throwable) this.payload;
                callback.getClass();
                Log.e("ThreadUtils", "onFail: ", th);
                callback.onFinish();
                return;
            }
            case 4: {
                ToastHost MToast = ToastHost.getInstance();
                Context context = (Context) this.payload;
                MToast.getClass();
                Context applicationContext = context.getApplicationContext();
                String message = (String) this.target;
                // Duration 0 is Toast.LENGTH_SHORT. The application context is used, not the
                // passed context itself.
                Toast toast = Toast.makeText(applicationContext, message, 0);
                toast.show();
                com.bumptech.glide.Utils.lastToastMessage = message;
                return;
            }
            // Must run on the main thread; the assertion comes before any state changes. Removing
            // the payload listener from the target's view keeps it from firing again.
            case 5: {
                TaskRunner finishMobileHandler = this;
                HardwareState finishMobileUtils = HardwareState.getInstance();
                finishMobileUtils.getClass();
                ThreadAsserts.assertMainThread();
                finishMobileUtils.hardwareAllowed.set(true);
                ((FirstFrameDrawListener) finishMobileHandler.target).state.firstFrameDrawn = true;
                View view = ((FirstFrameDrawListener) finishMobileHandler.target).view;
                FirstFrameDrawListener listener = (FirstFrameDrawListener) finishMobileHandler.payload;
                view.getViewTreeObserver().removeOnDrawListener(listener);
                ((FirstFrameDrawListener) finishMobileHandler.target).state.waiters.clear();
                return;
            }
            // The result is dropped if no worker is registered under the request's apiKey any
            // more.
            case 6: {
                TaskRunner syncMobileHandler = this;
                ConnectionRequest request = (ConnectionRequest) syncMobileHandler.target;
                Worker worker = ((ApiManager) request.manager).connections.get((ApiKey) request.apiKey);
                if (worker == null) {
                    return;
                }
                ConnectResult connectionResult = (ConnectResult) syncMobileHandler.payload;
                // Any non-zero status code counts as a failure and goes to the worker.
                if (!(connectionResult.statusCode == 0)) {
                    worker.handleFailure(connectionResult, null);
                    return;
                }
                ((ConnectionRequest) syncMobileHandler.target).connected = true;
                Object obj = ((ConnectionRequest) syncMobileHandler.target).client;
                // Clients that need sign-in fetch the remote service only when an account accessor
                // is present; otherwise nothing further happens.
                if (((ConnectionHandler) obj).requiresSignIn()) {
                    if (!((ConnectionRequest) syncMobileHandler.target).connected) {
                        return;
                    }
                    AccountAccessor iAccountAccessor = (AccountAccessor) ((ConnectionRequest) syncMobileHandler.target).accountAccessor;
                    Set scopes = (Set) ((ConnectionRequest) syncMobileHandler.target).scopes;
                    if (iAccountAccessor != null) {
                        ((ConnectionHandler) obj).getRemoteService(iAccountAccessor, scopes);
                        return;
                    }
                    return;
                }
                // Other clients fetch the service with no account and their own scopes. A
                // SecurityException disconnects the client and reports ConnectResult(10) to the
                // worker.
                try {
                    Object obj2 = ((ConnectionRequest) syncMobileHandler.target).client;
                    ((ConnectionHandler) obj2).getRemoteService(null, ((ConnectionHandler) obj2).getScopes());
                    return;
                } catch (SecurityException securityException) {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                    ((ConnectionHandler) obj).disconnect("Failed to get service from broker.");
                    worker.handleFailure(new ConnectResult(10), null);
                    return;
                }
            }
            // Copies the host's connections into the reusable list so the check walks a snapshot,
            // not the live collection. Any exception during the sweep is swallowed.
            case 7: {
                TaskRunner finishAlwaysHandler = this;
                ((ArrayList) finishAlwaysHandler.payload).clear();
                try {
                    ((ArrayList) finishAlwaysHandler.payload).addAll(((SocketHost) finishAlwaysHandler.target).getConnections());
                    long lastNanoTime;
                    synchronized (SocketHost.access$000((SocketHost) finishAlwaysHandler.target)) {
                        // The cutoff is now minus 1.5 times the access$100 value. Because it is
                        // subtracted from nanoTime, the value is in nanoseconds: 60,000,000,000
                        // puts the cutoff 90 s back.
                        lastNanoTime = (long) (System.nanoTime() - ((double) SocketHost.access$100((SocketHost) finishAlwaysHandler.target)) * 1.5);
                    }
                    Iterator iterator = ((ArrayList) finishAlwaysHandler.payload).iterator();
                    while (iterator.hasNext()) {
                        SocketHost._access$200((SocketHost) finishAlwaysHandler.target, (SocketConnection) iterator.next(), lastNanoTime);
                    }
                }
                catch (Exception e) {
                    // Errors during the check are ignored
                }

                ((ArrayList) finishAlwaysHandler.payload).clear();
                return;
            }
            case 8: {
                // The listener is called while holding the entry's lock, so delivery cannot
                // interleave with other holders of that lock.
                ListenerEntry pendingResult = (ListenerEntry) this.target;
                synchronized (pendingResult.lock) {
                    ((CompleteListener) pendingResult.listener).onComplete((TaskState) this.payload);
                    return;
                }
            }
            case 9: {
                ListenerEntry pendingResult = (ListenerEntry) this.target;
                synchronized (pendingResult.lock) {
                    SyncHolder onCompletionListener = (SyncHolder) ((ListenerEntry) this.target).listener;
                    ((TaskState) this.payload).deliverSuccess();
                    ((CountDownLatch) onCompletionListener.resource).countDown();
                    return;
                }
            }
            case 10: {
                ListenerEntry pendingResult2 = (ListenerEntry) this.target;
                synchronized (pendingResult2.lock) {
                    SyncHolder onCompletionListener = (SyncHolder) ((ListenerEntry) this.target).listener;
                    ((TaskState) this.payload).deliverFailure();
                    ((CountDownLatch) onCompletionListener.resource).countDown();
                    return;
                }
            }
            // Completes the source in payload with the Callable's result or the exception it
            // threw. Errors are not caught.
            case 11: {
                CompletionSource task = (CompletionSource) this.payload;
                try {
                    task.setResult(((Callable)target).call());
                } catch (Exception exception) {
                    task.setException(exception);
                }
                return;
            }
            // Applies the Integer in target as the soft-input mode. A null window is skipped and
            // any exception is ignored.
            case 12: {
                try {
                    TaskRunner modeHandler = this;
                    Window window = (((Activity) modeHandler.payload).getWindow());
                    if (window != null) {
                        window.setSoftInputMode(((Integer) modeHandler.target));
                    }
                }
                catch (Exception ignored) {
                }
                return;
            }
            // Write-thread body. The thread is named with its id, then writeLoop runs. Output is
            // always closed and access$102 is called with null, even after an IOException.
            case 13: {
                org.java_websocket.client.WebSocketClientInternals connectionWebSocket = (org.java_websocket.client.WebSocketClientInternals) this.target;
                Thread.currentThread().setName("WebSocketWriteThread-" + Thread.currentThread().getId());
                try {
                    writeLoop();
                }
                catch (IOException e) {
                    org.java_websocket.client.WebSocketClientInternals._access$000(connectionWebSocket,
                            e);
                }
                finally {
                    closeOutput();
                    org.java_websocket.client.WebSocketClientInternals.access$102(connectionWebSocket, null);
                }
                return;
            }
            case 14: {
                deliverResult();
                return;
            }
            case 15: {
                reportError();
                return;
            }
            case 16: {
                deliverResponse();
                return;
            }
            case 17: {
                TaskRunner runnableWrapper = this;
                // When strictNetwork is set, any network access on this thread kills the process,
                // so the policy must be set before the task runs.
                if (((PoolThreadFactory) runnableWrapper.target).strictNetwork) {
                    StrictMode.setThreadPolicy(
                            new StrictMode.ThreadPolicy.Builder()
                                .detectNetwork()
                                .penaltyDeath()
                                .build());
                }
                // Every throwable from the task is caught, so none reaches the thread's uncaught
                // handler. It is logged only when ERROR (6) is loggable.
                try {
                    ((Runnable) runnableWrapper.payload).run();
                } catch (Throwable throwable) {
                    ((PoolThreadFactory) runnableWrapper.target).errorStrategy.getClass();
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", throwable);
                    }
                }
                return;
            }
            case 18: {
                ((SelectionFragment) this.target).onSelectionResult((ArrayList) this.payload);
                return;
            }
            case 19: {
                MagicalView photoView = ((PreviewState) this.target).magicalView;
                int[] iArr = (int[]) this.payload;
                photoView.setWrapperSize(iArr[0], iArr[1]);
                return;
            }
            // Saves configs only when code is the string "0" and result.configs is an object. A
            // null or empty response, or a parse error, leaves saved configs unchanged.
            default: {
                TaskRunner taskRunner = this;
                RequestCallback loader = (RequestCallback) taskRunner.target;
                loader.getClass();
                String configTaskResponse = (String) taskRunner.payload;
                try {
                    SdkLogger.logDebug("远程配置", configTaskResponse);
                    if (!TextUtils.isEmpty(configTaskResponse)) {
                        JSONObject json = new JSONObject(configTaskResponse);
                        if ("0".equals(json.optString("code")) && json.optJSONObject("result") != null) {
                            JSONObject jsonObj = json.optJSONObject("result").optJSONObject("configs");
                            if (jsonObj != null) {
                                AppSession.getInstance().saveConfigs(jsonObj.toString());
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                loader.getClass();
                return;
            }
        }
    }

    /**
     * Each of these helpers calls the listener while holding the holder's lock.
     */
    private void deliverResult() {
        synchronized (((ListenerHolder)target).lock) {
            UpdateCompleteListener listener = (UpdateCompleteListener) (((ListenerHolder)target).listener);
            PendingTask task = (PendingTask) payload;
            listener.onComplete(task);
        }
    }

    private void reportError() {
        synchronized (((ListenerHolder)target).lock) {
            UpdateFailureListener listener = (UpdateFailureListener) (((ListenerHolder)target).listener);
            PendingTask task = (PendingTask) payload;
            Exception exception;
            // The task's lock is taken inside the holder's lock. Keep this nesting order wherever
            // both locks are held.
            synchronized (task.lock) {
                exception = (Exception) task.exception;
            }
            // The exception must be present before it is reported.
            Checks.notNull(exception);
            AppUpdatePlugin.onUpdateInfoFailure(listener.request, exception);
        }
    }

    private void deliverResponse() {
        synchronized (((ListenerHolder)target).lock) {
            CameraBridge listener = (CameraBridge) (((ListenerHolder)target).listener);
            PendingTask task = (PendingTask) payload;
            Object response = task.getResult();
            AppUpdatePlugin.onUpdateInfoSuccess((AppUpdatePlugin) listener.second, (PluginCall) listener.first, (StoreUpdateInfo) response);
        }
    }
}
