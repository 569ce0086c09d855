// Stand-in for the image compressor's OnNewCompressListener.
package top.zibin.luban;

import java.io.File;

public interface OnNewCompressListener {
    void onStart();

    void onSuccess(String source, File compressed);

    void onError(String source, Throwable error);
}
