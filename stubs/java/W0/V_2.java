// Stand-in for the protobuf-lite runtime (R8 name V_2: RawMessageInfo).
package W0;

public final class V_2 {
    public final v_2 defaultInstance;
    public final String info;
    public final Object[] objects;

    public V_2(v_2 defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
