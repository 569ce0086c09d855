// Stand-in for Glide's DownsampleStrategy: how a large image is sampled down to the target size.
package w;

public final class m_2 {
    /** Sample down until the whole image fits inside the target size. */
    public static final m_2 b = new m_2();
}
