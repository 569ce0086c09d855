// Stand-in for the protobuf-lite runtime (R8 name v_2: GeneratedMessageLite).
package W0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class v_2 {
    /** Default instances by message class. */
    public static final Map d_2 = new ConcurrentHashMap();
    public boolean immutable;

    /** makeImmutable. */
    public void k() {
        immutable = true;
    }

    /** dynamicMethod: j.c_2.b(i) picks the operation. */
    public abstract Object f(int i);
}
