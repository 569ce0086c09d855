// Stand-in for the protobuf-lite runtime (R8 name U_2: ProtobufArrayList).
package W0;

public final class U_2 {
    /** emptyProtobufList: not modifiable. */
    public static final x d_2;

    static {
        b empty = new b();
        empty.a = false;
        d_2 = empty;
    }
}
