// Stand-in for the picture picker's density util: dp to px.
package q1;

import android.content.Context;

public final class c_2 {
    public static int e(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
