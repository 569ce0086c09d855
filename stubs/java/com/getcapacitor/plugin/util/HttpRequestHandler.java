// Stand-in for Capacitor's HttpRequestHandler: only its progress-emitter interface is used.
package com.getcapacitor.plugin.util;

public class HttpRequestHandler {
    public interface ProgressEmitter {
        void emit(Integer bytes, Integer contentLength);
    }
}
