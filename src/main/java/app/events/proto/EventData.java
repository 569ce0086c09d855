package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;

public final class EventData extends GeneratedMessageLite<EventData, EventBuilder> {
    public static final EventData defaultInstance;
    public static volatile Parser<EventData> parser;
    public String appId_ = "";
    public String eventDate_ = "";
    public String eventName_ = "";
    public String eventTime_ = "";
    public String eventType_ = "";
    public String extra_ = "";
    public String flushTime_ = "";
    public MapFieldLite<String, String> properties_ = MapFieldLite.emptyMapField();
    public String sequence_ = "";

    static {
        EventData eventData = new EventData();
        defaultInstance = eventData;
        registerDefaultInstance(EventData.class, eventData);
    }

    public static EventBuilder newBuilder() {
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
                Object[] objArr = {"appId_", "eventName_", "eventType_", "eventDate_", "eventTime_", "sequence_", "flushTime_", "properties_", EventFields.stringField, "extra_"};
                return newMessageInfo(defaultInstance, "\u0000\t\u0000\u0000\u0001\t\t\u0001\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\b2\t\u0208", objArr);
            case NEW_MUTABLE_INSTANCE:
                return new EventData();
            case NEW_BUILDER:
                return new EventBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                Parser<EventData> parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (EventData.class) {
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
