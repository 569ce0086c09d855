/*
 * Lite protobuf message with two string fields, backed by one shared default instance registered
 * at class load. dynamicMethod answers the protobuf runtime's requests: it reports the message as
 * initialized, creates new instances and builders, returns the default instance and lazily builds
 * a single parser.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class KeyValue extends GeneratedMessageLite<KeyValue, KeyValueBuilder> {
    public static final KeyValue defaultInstance;
    /**
     * Volatile so the double-checked creation below publishes a fully built parser to other
     * threads.
     */
    public static volatile Parser<KeyValue> parser;
    public String key = "";
    public String value = "";

    static {
        KeyValue keyValue = new KeyValue();
        defaultInstance = keyValue;
        registerDefaultInstance(KeyValue.class, keyValue);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                Object[] objArr = {"", "key_"};
                return newMessageInfo(defaultInstance, "", objArr);
            case NEW_MUTABLE_INSTANCE:
                return new KeyValue();
            case NEW_BUILDER:
                return new KeyValueBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                Parser<KeyValue> parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (KeyValue.class) {
                        // Read again under the class lock so two threads racing here create only
                        // one parser.
                        parserInstance = parser;
                        if (parserInstance == null) {
                            parserInstance = new DefaultInstanceBasedParser<>(defaultInstance);
                            parser = parserInstance;
                        }
                    }
                }
                return parserInstance;
            default:
                // Any request not listed above is unsupported.
                throw new UnsupportedOperationException();
        }
    }
}
