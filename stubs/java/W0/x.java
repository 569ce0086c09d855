// Stand-in for the protobuf-lite runtime (R8 name x: Internal.ProtobufList).
package W0;

import java.util.List;

public interface x extends List {
    /** mutableCopyWithCapacity. */
    x a(int capacity);
}
