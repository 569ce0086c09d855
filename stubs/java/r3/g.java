// Stand-in for the image compressor's OnNewCompressListener.
package r3;

import java.io.File;

public interface g {
    void onStart();

    void onSuccess(String source, File compressed);

    void onError(String source, Throwable error);
}
