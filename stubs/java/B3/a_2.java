// Stand-in for the picture picker's entry (PictureSelector.create) and for the result-request holder: keeps the activity (or other target) it works for.
package B3;

import android.app.Activity;

public final class a_2 {
    public final int kind;
    public final Object target;

    /** PictureSelector.create(activity). */
    public a_2(Activity activity) {
        this(0, activity);
    }

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
