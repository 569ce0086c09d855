// Stand-in for Glide's model-loader multi-factory holder (kind).
package executor;

public final class MultiFactoryHolder {
    public final int kind;

    public MultiFactoryHolder(int kind) {
        this.kind = kind;
    }
}
