// Stand-in for the protobuf-lite runtime (R8 name u_2: DefaultInstanceBasedParser).
package W0;

public class u_2 {
}
