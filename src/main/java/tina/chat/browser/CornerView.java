/*
 * A small square view that draws one L-shaped corner bracket in semi-opaque white, the corner
 * being chosen with setCorner from the four constants. Stroke width and arm length are fixed in dp
 * at construction, and onMeasure sizes the view to hold one arm plus the stroke.
 */
package tina.chat.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CornerView extends View {

    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int corner = TOP_LEFT;
    private int strokeWidth;
    private int lineLength;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xD0FFFFFF);
        strokeWidth = dp(3);
        lineLength = dp(18);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Truncates rather than rounds: at density 2.75, dp(3) is 8 and dp(18) is 49, giving a
     * measured size of 57 px.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = lineLength;
        // Lines are inset by half the stroke width because a stroke is centred on its path, so
        // half of it would otherwise fall outside the view; a corner value other than the four
        // constants draws nothing.
        int half = strokeWidth / 2;
        switch (corner) {
            case TOP_LEFT: {
                float x = half;
                float y = half;
                canvas.drawLine(x, y, length, y, paint);
                canvas.drawLine(x, y, x, length, paint);
                break;
            }
            case TOP_RIGHT: {
                float y = half;
                canvas.drawLine(getWidth() - length, y, getWidth() - half, y, paint);
                canvas.drawLine(getWidth() - half, y, getWidth() - half, length, paint);
                break;
            }
            case BOTTOM_LEFT: {
                float x = half;
                float y = getHeight() - half;
                canvas.drawLine(x, y, length, y, paint);
                canvas.drawLine(x, getHeight() - length, x, y, paint);
                break;
            }
            case BOTTOM_RIGHT: {
                canvas.drawLine(getWidth() - length, getHeight() - half, getWidth() - half, getHeight() - half, paint);
                canvas.drawLine(getWidth() - half, getHeight() - length, getWidth() - half, getHeight() - half, paint);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports a square of arm length plus stroke
        // width.
        int size = lineLength + strokeWidth;
        setMeasuredDimension(size, size);
    }

    /**
     * invalidate makes the next draw use the new corner; the value is not checked against the
     * constants.
     */
    public void setCorner(int corner) {
        this.corner = corner;
        invalidate();
    }
}
