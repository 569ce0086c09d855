// Stand-in for Glide's UnitTranscoder.
package app.transcode;

import app.codec.ResourceConverter;

public final class IdentityTranscoder implements ResourceConverter {
    public final int kind;

    public IdentityTranscoder(int kind) {
        this.kind = kind;
    }
}
