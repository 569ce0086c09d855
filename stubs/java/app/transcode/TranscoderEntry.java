// Stand-in for Glide's TranscoderRegistry.Entry.
package app.transcode;

/**
 * Holds no transcoder, unlike Glide's entry, which carries one beside the two classes.
 */
public final class TranscoderEntry {
    public final Class fromClass;
    public final Class toClass;

    public TranscoderEntry(Class fromClass, Class toClass) {
        this.fromClass = fromClass;
        this.toClass = toClass;
    }
}
