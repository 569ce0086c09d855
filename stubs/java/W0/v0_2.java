// Stand-in for the protobuf-lite runtime (R8 name v0_2: WireFormat.FieldType values).
package W0;

public enum v0_2 implements r0_2 {
    STRING
}
