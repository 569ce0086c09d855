package media;

import android.content.Context;

import compress.CompressResultListener;

import java.util.ArrayList;

/**
 * Receives the items to compress and the listener for the outcome.
 */
public interface CompressStartListener {
    void onStartCompress(Context context, ArrayList result, CompressResultListener listener);
}
