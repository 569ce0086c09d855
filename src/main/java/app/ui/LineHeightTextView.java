/*
 * A text view that, after applying a text appearance, sets its line height from that appearance
 * when a theme flag allows it.
 */
package app.ui;

import themes.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import styles.Styleables;

public final class LineHeightTextView extends AppCompatTextView {
   /**
    * Tries each attribute index in order and returns the first non-negative pixel size, or -1 when
    * none resolves or no indices are given. For indices 1 and 2, index 2 is read only if index 1
    * gives -1.
    */
   public static int resolveDimension(Context context, TypedArray attributes, int... indices) {
      int dimension = -1;

      for (int index = 0; index < indices.length && dimension < 0; ++index) {
         int attribute = indices[index];
         TypedValue value = new TypedValue();
         // Type 2 is a theme attribute reference, resolved against the current theme.
         if (attributes.getValue(attribute, value) && value.type == 2) {
            TypedArray themed = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            dimension = themed.getDimensionPixelSize(0, -1);
            themed.recycle();
         } else {
            dimension = attributes.getDimensionPixelSize(attribute, -1);
         }
      }

      return dimension;
   }

   @Override
   public final void setTextAppearance(Context context, int resId) {
      super.setTextAppearance(context, resId);
      // The flag defaults to true when the theme does not define it.
      if (ThemeUtils.resolveBoolean(context, 2130969700, true)) {
         TypedArray appearance = context.getTheme().obtainStyledAttributes(resId, Styleables.TEXT_APPEARANCE);
         int lineHeight = resolveDimension(this.getContext(), appearance, 1, 2);
         appearance.recycle();
         // A negative value means neither attribute was set, so the line height is left unchanged.
         if (lineHeight >= 0) {
            setLineHeight(lineHeight);
         }
      }
   }

   public LineHeightTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }
}
