// Stand-in for the picture picker's selection model: holds the config and starts the picker for a result.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Intent;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    /** The selection config (a SelectorConfig). */
    public final Object selectionConfig = new SelectorConfig();

    public PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /** forResult(listener): opens the picker; the listener gets the picked images or the cancel on the main thread. */
    public void forResult(OnResultCallbackListener listener) {
        Activity activity = (Activity) selector.target;
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_REQUEST, PickerActivity.register((SelectorConfig) selectionConfig, listener));
        activity.startActivity(intent);
    }
}
