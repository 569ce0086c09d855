// Stand-in for material's BottomSheetBehavior (drag helper, state, settle).
package com.google.android.material.bottomsheet;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

public class BottomSheetBehavior<V extends View> {
    public ViewDragHelper M;
    public int L;

    public void r(int state) {
        L = state;
    }
}
