// Stand-in for Glide's GlideExecutor thread factory.
package pool;

public final class PoolThreadFactory {
    public boolean strictNetwork;
    public Object errorStrategy = new Object();
}
