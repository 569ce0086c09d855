/*
 * Builder for the key-value message, adding nothing beyond the protobuf base builder.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class KeyValueBuilder extends GeneratedMessageLite.Builder<KeyValue, KeyValueBuilder> {
    public KeyValueBuilder(KeyValue defaultInstance) {
        super(defaultInstance);
    }
}
