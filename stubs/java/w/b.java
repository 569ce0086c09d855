// Stand-in for the picture picker's selection model: holds the config and starts the picker for a result.
package w;

import android.app.Activity;
import android.content.Intent;

public final class b {
    private final B3.a_2 selector;
    /** The selection config (z1.a_2). */
    public final Object a = new z1.a_2();

    public b(B3.a_2 selector) {
        this.selector = selector;
    }

    /** forResult(listener): opens the picker; the listener gets the picked images or the cancel on the main thread. */
    public void b(F1.g listener) {
        Activity activity = (Activity) selector.target;
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_REQUEST, PickerActivity.register((z1.a_2) a, listener));
        activity.startActivity(intent);
    }
}
