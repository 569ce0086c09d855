package app.events.proto;

import W0.I_2;
import W0.r0_2;
import W0.v0_2;

public abstract class EventFields {
    // Default entry for the string-to-string properties map.
    public static final I_2 stringField;

    static {
        r0_2 stringType = v0_2.STRING;
        stringField = new I_2(stringType, stringType);
    }
}
