// Stand-in for the picture picker's CompressFileEngine: compresses the picked images and reports each result to the listener.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.net.Uri;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.util.ArrayList;

public interface CompressFileEngine {
    void onStartCompress(Context context, ArrayList<Uri> list, OnKeyValueResultCallbackListener listener);
}
