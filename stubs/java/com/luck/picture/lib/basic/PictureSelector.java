// Stand-in for the picture picker's entry (PictureSelector.create) and for the result-request holder: keeps the activity (or other target) it works for.
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {
    public final int kind;
    public final Object target;

    /** PictureSelector.create(activity). */
    public PictureSelector(Activity activity) {
        this(0, activity);
    }

    public PictureSelector(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
