// Stand-in for Glide's ResourceTranscoder.
package app.codec;

public interface ResourceConverter {
}
