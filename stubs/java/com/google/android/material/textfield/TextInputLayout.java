// Stand-in for material's TextInputLayout (its end-icon delegate's view).
package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    /**
     * Here it is public and a plain View, while in material the end layout is a non-public
     * EndCompoundLayout field and its end icon a CheckableImageButton.
     */
    public final EndLayout endLayout;

    public TextInputLayout(Context context) {
        super(context);
        endLayout = new EndLayout(context);
    }

    public static final class EndLayout {
        public final View endIconView;

        EndLayout(Context context) {
            endIconView = new View(context);
        }
    }
}
