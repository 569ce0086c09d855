// Stand-in for the protobuf-lite runtime (R8 name b: AbstractProtobufList).
package W0;

import java.util.ArrayList;

public class b extends ArrayList implements x {
    /** isModifiable. */
    public boolean a = true;

    @Override
    public x a(int capacity) {
        b copy = new b();
        copy.ensureCapacity(capacity);
        copy.addAll(this);
        return copy;
    }
}
