// Stand-in for the picture picker's entry (PictureSelector.create): keeps the activity it works for.
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {
    public final Object target;

    /** PictureSelector.create(activity). */
    public PictureSelector(Activity activity) {
        this.target = activity;
    }
}
