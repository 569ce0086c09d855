// Stand-in for the protobuf-lite runtime's MethodToInvoke ordinal (R8 name j.c_2).
package j;

public final class c_2 {
    /** The 0-based operation of dynamicMethod number i. */
    public static int b(int i) {
        return i - 1;
    }
}
