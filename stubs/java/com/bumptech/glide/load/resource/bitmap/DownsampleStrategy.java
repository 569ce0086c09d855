// Stand-in for Glide's DownsampleStrategy: how a large image is sampled down to the target size.
package com.bumptech.glide.load.resource.bitmap;

public final class DownsampleStrategy {
    /** Sample down while the image still covers the target size (the strategy of a centre crop). */
    public static final DownsampleStrategy CENTER_OUTSIDE = new DownsampleStrategy();
}
