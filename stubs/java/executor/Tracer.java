// Stand-in for Glide's model-loader multi-factory holder (kind).
package executor;

public final class Tracer {
    public final int kind;

    public Tracer(int kind) {
        this.kind = kind;
    }
}
