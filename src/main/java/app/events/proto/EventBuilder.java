/*
 * Builds an event message: each setter copies the message on write, rejects null through getClass,
 * and stores one string field, while putProperty adds entries to a string-to-string map.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;

public final class EventBuilder extends GeneratedMessageLite.Builder<EventData, EventBuilder> {
    public EventBuilder(EventData defaultInstance) {
        super(defaultInstance);
    }

    /**
     * The value is null-checked before the copy, so a null value throws without touching the
     * message; the key gets no check here.
     */
    public final void putProperty(String key, String value) {
        value.getClass();
        copyOnWrite();
        EventData eventData = this.instance;
        MapFieldLite<String, String> properties = eventData.properties_;
        // The map starts as the shared empty default, so the first put swaps in a mutable copy and
        // later puts reuse it.
        if (!properties.isMutable()) {
            eventData.properties_ = properties.mutableCopy();
        }
        eventData.properties_.put(key, value);
    }

    public final void setAppId(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        // getClass on the instance and on str throws NullPointerException for null; every setter
        // below follows this pattern.
        eventData.getClass();
        str.getClass();
        eventData.appId_ = str;
    }

    public final void setEventDate(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.eventDate_ = str;
    }

    public final void setEventName(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.eventName_ = str;
    }

    public final void setEventTime(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.eventTime_ = str;
    }

    public final void setEventType(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.eventType_ = str;
    }

    public final void setExtra(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.extra_ = str;
    }

    /**
     * The value is stored as given; no setter checks the format of its string.
     */
    public final void setFlushTime(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.flushTime_ = str;
    }

    public final void setSequence(String str) {
        copyOnWrite();
        EventData eventData = this.instance;
        eventData.getClass();
        str.getClass();
        eventData.sequence_ = str;
    }
}
