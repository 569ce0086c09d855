// Stand-in for Glide's ResourceDecoder.
package app.codec;

public interface DataDecoder {
}
