/*
 * Builder for the status message, adding nothing beyond the protobuf base builder.
 */
package app.events.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class StatusBuilder extends GeneratedMessageLite.Builder<StatusData, StatusBuilder> {
    public StatusBuilder(StatusData defaultInstance) {
        super(defaultInstance);
    }
}
