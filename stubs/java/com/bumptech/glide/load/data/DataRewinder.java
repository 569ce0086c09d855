// Stand-in for Glide's DataRewinder.
package com.bumptech.glide.load.data;

import java.io.IOException;

public interface DataRewinder {
    Object rewindAndGet() throws IOException;

    void cleanup();
}
