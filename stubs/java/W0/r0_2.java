// Stand-in for the protobuf-lite runtime (R8 name r0_2: WireFormat.FieldType).
package W0;

public interface r0_2 {
}
