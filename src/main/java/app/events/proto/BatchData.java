package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;

public final class BatchData extends GeneratedMessageLite<BatchData, BatchBuilder> {
    public static final BatchData defaultInstance;
    public static volatile Parser<BatchData> parser;
    public String appId_ = "";
    public Internal.ProtobufList<EventData> events_ = emptyProtobufList();

    static {
        BatchData batchData = new BatchData();
        defaultInstance = batchData;
        registerDefaultInstance(BatchData.class, batchData);
    }

    public static BatchBuilder newBuilder() {
        return defaultInstance.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                Object[] objArr = {"appId_", "events_", EventData.class};
                return newMessageInfo(defaultInstance, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0208\u0002\u001b", objArr);
            case NEW_MUTABLE_INSTANCE:
                return new BatchData();
            case NEW_BUILDER:
                return new BatchBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                Parser<BatchData> parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (BatchData.class) {
                        parserInstance = parser;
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
