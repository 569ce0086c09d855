// Stand-in for the picture picker's preview fragment state.
package app.theme;

import android.widget.ImageView;

import com.luck.picture.lib.magical.MagicalView;

public class PreviewState {
    public MagicalView magicalView;
    public boolean hasExtraItem;
    public int position;
    public Adapter adapter;
    public Pager pager;

    public static class Pager {
        public int currentItem;
    }

    public static class Holder {
        public ImageView photoView;
    }

    public static class Item {
        public int width;
        public int height;
    }

    public interface Adapter {
        Holder getHolder(int position);

        Item getItem(int position);
    }
}
