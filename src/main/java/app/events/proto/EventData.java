package app.events.proto;

import W0.J_2;
import W0.V_2;
import W0.t_2;
import W0.u_2;
import W0.v_2;

public final class EventData extends v_2 {
    public static final EventData defaultInstance;
    public static volatile u_2 parser;
    public String appId = "";
    public String eventDate = "";
    public String eventName = "";
    public String eventTime = "";
    public String eventType = "";
    public String extra = "";
    public String flushTime = "";
    public J_2 properties = J_2.b;
    public String sequence = "";

    static {
        EventData eventData = new EventData();
        defaultInstance = eventData;
        eventData.k();
        v_2.d_2.put(EventData.class, eventData);
    }

    public static EventBuilder newBuilder() {
        return (EventBuilder) ((t_2) defaultInstance.f(5));
    }

    @Override
    public final Object f(int i) {
        switch (j.c_2.b(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"appId_", "eventName_", "eventType_", "eventDate_", "eventTime_", "sequence_", "flushTime_", "properties_", EventFields.stringField, "extra_"};
                EventData eventData = defaultInstance;
                return new V_2(eventData, "", objArr);
            case 3:
                return new EventData();
            case 4:
                return new EventBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                u_2 parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (EventData.class) {
                        parserInstance = parser;
                        if (parserInstance == null) {
                            parserInstance = new u_2();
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
