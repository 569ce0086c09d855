// Stand-in for the picture picker's MagicalView (the preview's zoom view).
package com.luck.picture.lib.magical;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MagicalView extends FrameLayout {
    public ImageView imageView;
    public Object callback;
    public Wrapper wrapper;
    public int originWidth;
    public int originHeight;
    public int originTop;
    public int originLeft;
    public boolean animated;

    public MagicalView(Context context) {
        super(context);
    }

    public void setAnimated(Boolean done) {
        animated = done;
    }

    public void setWrapperSize(int width, int height) {
        wrapper.setWidth(width);
        wrapper.setHeight(height);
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
