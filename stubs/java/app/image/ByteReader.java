// Stand-in for Glide's DefaultImageHeaderParser.Reader.
package app.image;

import java.io.IOException;

public interface ByteReader {
    int readBytes(byte[] buffer, int byteCount) throws IOException;

    short readUnsignedByte() throws IOException;

    int readUnsignedShort() throws IOException;

    long skip(long count) throws IOException;
}
