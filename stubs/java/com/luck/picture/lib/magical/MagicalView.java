// Stand-in for the picture picker's MagicalView (the preview's zoom view).
package com.luck.picture.lib.magical;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MagicalView extends FrameLayout {
    public ImageView p;
    public Object w;
    public Wrapper r;
    public int e;
    public int d;
    public int c;
    public int b_3;
    public boolean animated;

    public MagicalView(Context context) {
        super(context);
    }

    public void b(Boolean done) {
        animated = done;
    }

    public void k(int width, int height) {
        r.setWidth(width);
        r.setHeight(height);
    }

    public static class Wrapper {
        public View view;
        public ViewGroup.LayoutParams params;

        public void setWidth(int width) {
            params.width = width;
            view.requestLayout();
        }

        public void setHeight(int height) {
            params.height = height;
            view.requestLayout();
        }
    }
}
