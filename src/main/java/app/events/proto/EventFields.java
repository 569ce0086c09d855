/*
 * Builds once, at class load, the map-entry descriptor that the event message lists in its schema
 * for its properties field.
 */
package app.events.proto;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

public abstract class EventFields {
    // Default entry for the string-to-string properties map.
    public static final MapEntryLite<String, String> stringField;

    static {
        WireFormat.FieldType stringType = WireFormat.FieldType.STRING;
        stringField = MapEntryLite.newDefaultInstance(stringType, "", stringType, "");
    }
}
