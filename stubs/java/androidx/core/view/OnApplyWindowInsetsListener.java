// Stand-in for androidx.core.view.OnApplyWindowInsetsListener: a window-insets listener in WindowInsetsCompat terms.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
