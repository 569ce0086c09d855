/*
 * Lite protobuf message for a status, backed by a default instance registered at class load.
 * dynamicMethod answers the protobuf runtime's requests: it creates instances and builders,
 * reports the message as initialized, returns the default instance and hands out one lazily
 * created parser.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class StatusData extends GeneratedMessageLite<StatusData, StatusBuilder> {
    public static final StatusData defaultInstance;
    /**
     * Volatile so the double-checked creation in dynamicMethod publishes a fully built parser to
     * other threads.
     */
    public static volatile Parser<StatusData> parser;

    static {
        StatusData statusData = new StatusData();
        defaultInstance = statusData;
        registerDefaultInstance(StatusData.class, statusData);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                // Returning 1 tells the runtime the message is initialized without any further
                // check.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                Object[] objArr = {"code_", "message_"};
                return newMessageInfo(defaultInstance, "", objArr);
            case NEW_MUTABLE_INSTANCE:
                return new StatusData();
            case NEW_BUILDER:
                return new StatusBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                Parser<StatusData> parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (StatusData.class) {
                        parserInstance = parser;
                        // Checked again inside the lock so threads that raced past the first check
                        // still create only one parser.
                        if (parserInstance == null) {
                            parserInstance = new DefaultInstanceBasedParser<>(defaultInstance);
                            parser = parserInstance;
                        }
                    }
                }
                return parserInstance;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
