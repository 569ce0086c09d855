// Stand-in for the protobuf-lite runtime (R8 name J_2: MapFieldLite).
package W0;

import java.util.LinkedHashMap;

public final class J_2 extends LinkedHashMap {
    /** emptyMapField: not mutable. */
    public static final J_2 b;
    /** isMutable. */
    public boolean a = true;

    static {
        b = new J_2();
        b.a = false;
    }

    /** mutableCopy. */
    public J_2 b() {
        J_2 copy = new J_2();
        copy.putAll(this);
        return copy;
    }
}
