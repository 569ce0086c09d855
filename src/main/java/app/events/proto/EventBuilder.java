package app.events.proto;

import W0.J_2;
import W0.t_2;
import W0.v_2;

public final class EventBuilder extends t_2 {
    public EventBuilder(v_2 defaultInstance) {
        super(defaultInstance);
    }

    public final void putProperty(String key, String value) {
        value.getClass();
        c();
        EventData eventData = (EventData) this.b;
        J_2 properties = eventData.properties;
        if (!properties.a) {
            eventData.properties = properties.b();
        }
        eventData.properties.put(key, value);
    }

    public final void setAppId(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.appId = str;
    }

    public final void setEventDate(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.eventDate = str;
    }

    public final void setEventName(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.eventName = str;
    }

    public final void setEventTime(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.eventTime = str;
    }

    public final void setEventType(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.eventType = str;
    }

    public final void setExtra(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.extra = str;
    }

    public final void setFlushTime(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.flushTime = str;
    }

    public final void setSequence(String str) {
        c();
        EventData eventData = (EventData) this.b;
        eventData.getClass();
        str.getClass();
        eventData.sequence = str;
    }
}
