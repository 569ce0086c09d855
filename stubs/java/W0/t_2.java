// Stand-in for the protobuf-lite runtime (R8 name t_2: GeneratedMessageLite.Builder).
package W0;

public class t_2 {
    public final v_2 defaultInstance;
    /** The message being built. */
    public v_2 b;

    public t_2(v_2 defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.b = (v_2) defaultInstance.f(4);
    }

    /** copyOnWrite: a built message is replaced by a fresh one before a change. */
    public void c() {
        if (b.immutable) {
            v_2 fresh = (v_2) defaultInstance.f(4);
            b = fresh;
        }
    }

    /** build. */
    public v_2 a() {
        b.k();
        return b;
    }
}
