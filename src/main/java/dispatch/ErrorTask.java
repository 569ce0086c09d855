/*
 * Stores a failed request's callback, result, message and kind. When run, it logs one line under
 * the tag HttpRequest with the result's status code and the message.
 */
package dispatch;

import http.HttpResult;
import listener.RequestCallback;
import log.SdkLogger;

/**
 * Reports a request that failed after its last attempt.
 */
public final class ErrorTask implements Runnable {
    public final RequestCallback callback;
    public final HttpResult result;
    public final String message;
    public final int kind;

    public ErrorTask(RequestCallback callback, HttpResult result, String message, int kind) {
        this.callback = callback;
        this.result = result;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing is written unless SdkLogger is enabled.
        SdkLogger.log("HttpRequest", "failed: code=" + result.code + " " + message);
    }
}
