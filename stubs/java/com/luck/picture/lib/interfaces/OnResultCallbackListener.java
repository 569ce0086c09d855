// Stand-in for the picture picker's OnResultCallbackListener (called on the main thread).
package com.luck.picture.lib.interfaces;

import com.luck.picture.lib.entity.LocalMedia;
import java.util.ArrayList;

public interface OnResultCallbackListener {
    void onResult(ArrayList<LocalMedia> result);

    void onCancel();
}
