// Stand-in for Glide's DecodePath.
package app.decode;

import app.transcode.IdentityTranscoder;

import java.util.List;

public final class DecodeRoute {
    public final Class dataClass;
    public final Class resourceClass;
    public final Class transcodeClass;
    public final List decoders;
    /**
     * Only an identity transcoder fits here, whereas Glide's DecodePath accepts any
     * ResourceTranscoder.
     */
    public final IdentityTranscoder transcoder;
    public final Object pool;

    public DecodeRoute(Class dataClass, Class resourceClass, Class transcodeClass, List decoders, IdentityTranscoder transcoder, Object pool) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        this.decoders = decoders;
        this.transcoder = transcoder;
        this.pool = pool;
    }
}
