/*
 * Draws a solid rounded rectangle that fills the drawable's bounds, in one anti-aliased color with
 * a fixed corner radius given in pixels. Alpha and color-filter changes go to the single Paint and
 * request a redraw.
 */
package tina.chat.browser;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * 胶囊形状背景
 */
public class PillDrawable extends Drawable {
    private final Paint paint;
    /**
     * Reused on every draw so nothing is allocated there; it is refilled from the bounds each
     * time.
     */
    private final RectF rect;
    private final int cornerRadius;

    public PillDrawable(int color, int cornerRadiusPx) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        paint.setColor(color);
        cornerRadius = cornerRadiusPx;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are read at draw time, so a resize of the host view needs no extra call.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported translucent because the rounded corners leave transparent pixels, whatever the
        // fill color.
        return PixelFormat.TRANSLUCENT;
    }
}
