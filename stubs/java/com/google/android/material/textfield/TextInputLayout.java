// Stand-in for material's TextInputLayout (its end-icon delegate's view).
package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public final EndLayout c;

    public TextInputLayout(Context context) {
        super(context);
        c = new EndLayout(context);
    }

    public static final class EndLayout {
        public final View g_2;

        EndLayout(Context context) {
            g_2 = new View(context);
        }
    }
}
