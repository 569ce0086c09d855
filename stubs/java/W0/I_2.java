// Stand-in for the protobuf-lite runtime (R8 name I_2: MapEntryLite).
package W0;

public final class I_2 {
    public final r0_2 keyType;
    public final r0_2 valueType;

    public I_2(r0_2 keyType, r0_2 valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }
}
