/*
 * Builds a batch message by setting its app id and appending events, calling copyOnWrite before
 * each change so an already built message is not altered.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

public final class BatchBuilder extends GeneratedMessageLite.Builder<BatchData, BatchBuilder> {
    public BatchBuilder(BatchData defaultInstance) {
        super(defaultInstance);
    }

    public final void addEvents(EventBuilder eventBuilder) {
        copyOnWrite();
        BatchData batchData = this.instance;
        EventData eventData = eventBuilder.build();
        batchData.getClass();
        Internal.ProtobufList<EventData> events = batchData.events_;
        // An immutable list is first replaced by a mutable copy: capacity starts at 10 when empty
        // and doubles otherwise, so 4 events give room for 8.
        if (!events.isModifiable()) {
            int size = events.size();
            batchData.events_ = events.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
        }
        batchData.events_.add(eventData);
    }

    public final void setAppId(String str) {
        copyOnWrite();
        BatchData batchData = this.instance;
        batchData.getClass();
        // getClass on str throws NullPointerException, rejecting a null app id.
        str.getClass();
        batchData.appId_ = str;
    }
}
