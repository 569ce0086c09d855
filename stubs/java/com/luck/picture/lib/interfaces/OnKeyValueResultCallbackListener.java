// Stand-in for the picture picker's key/value result listener (source path -> compressed path).
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    void onCallback(String source, String compressedPath);
}
