/*
 * Builds a FrameLayout overlay whose children stack in the order they are added: a translucent
 * black layer over the whole area, a centered hint label, a bottom-centered fullscreen prompt,
 * four corner markers and two pill-shaped buttons. Later children draw above earlier ones. All
 * children are created in the constructor and exposed as public final fields, so callers set text,
 * clicks and visibility on them directly. The corner markers and the bottom prompt share one
 * visibility switch, which starts off, and the fullscreen button starts hidden and is switched on
 * its own. Sizes are written in dp and converted to pixels with the current display density.
 */
package tina.chat.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 覆盖层视图
 * 显示黑色暗层 + 提示文字 + 圆角指示
 */
public class OverlayView extends FrameLayout {
    /**
     * Added first, so every other child draws above it; the color's alpha byte 0x55 out of 0xFF
     * makes it about one third opaque.
     */
    public final View dimView;
    /**
     * The four markers are shown and hidden together by setCornersVisible, and areCornersVisible
     * reads only the top-left one.
     */
    public final CornerView topLeftCorner;
    public final CornerView topRightCorner;
    public final CornerView bottomLeftCorner;
    public final CornerView bottomRightCorner;
    public final TextView hintTextView;
    /**
     * Has no switch of its own: its visibility follows the corner markers through
     * setCornersVisible.
     */
    public final TextView fullscreenHintTextView;
    /**
     * Sits at the top-end corner, over the top-right marker, because it is added after the
     * markers.
     */
    public final TextView closeButton;
    /**
     * Sits at the bottom-end corner, over the bottom-right marker, and starts GONE until a caller
     * shows it through this field.
     */
    public final TextView fullscreenButton;

    /**
     * Used when the view is built in code; it delegates with no XML attributes.
     */
    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        // Both buttons are built before any addView, but they are added last, so they draw above
        // the dim layer and corners and get touches first.
        closeButton = makePillButton("✕");
        fullscreenButton = makePillButton("⤢");
        // GONE takes no layout space and is not drawn.
        fullscreenButton.setVisibility(View.GONE);

        dimView = new View(getContext());
        dimView.setBackgroundColor(0x55000000);
        LayoutParams dimLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(dimView, dimLp);

        hintTextView = new TextView(getContext());
        hintTextView.setTextColor(Color.WHITE);
        hintTextView.setTextSize(14);
        // 8 dp on each side; at density 2.0 that is 16 px.
        hintTextView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        LayoutParams hintLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        hintLp.gravity = Gravity.CENTER;
        addView(hintTextView, hintLp);

        fullscreenHintTextView = new TextView(getContext());
        fullscreenHintTextView.setText("再次单击进入全屏");
        fullscreenHintTextView.setTextColor(Color.WHITE);
        fullscreenHintTextView.setTextSize(12);
        fullscreenHintTextView.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        LayoutParams fullscreenHintLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        fullscreenHintLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Lifts the prompt 16 dp off the bottom edge.
        fullscreenHintLp.setMargins(0, 0, 0, dpToPx(16));
        addView(fullscreenHintTextView, fullscreenHintLp);

        topLeftCorner = new CornerView(getContext());
        // Each marker is given the corner constant that matches the gravity it is added with
        // below.
        topLeftCorner.setCorner(CornerView.TOP_LEFT);
        topRightCorner = new CornerView(getContext());
        topRightCorner.setCorner(CornerView.TOP_RIGHT);
        bottomLeftCorner = new CornerView(getContext());
        bottomLeftCorner.setCorner(CornerView.BOTTOM_LEFT);
        bottomRightCorner = new CornerView(getContext());
        bottomRightCorner.setCorner(CornerView.BOTTOM_RIGHT);

        // START and END follow layout direction, so in a right-to-left locale the left and right
        // markers trade places.
        addView(topLeftCorner, cornerLp(Gravity.TOP | Gravity.START));
        addView(topRightCorner, cornerLp(Gravity.TOP | Gravity.END));
        addView(bottomLeftCorner, cornerLp(Gravity.BOTTOM | Gravity.START));
        addView(bottomRightCorner, cornerLp(Gravity.BOTTOM | Gravity.END));

        // Must run after all four markers and the bottom prompt exist, since it touches each of
        // them; they start hidden.
        setCornersVisible(false);

        LayoutParams closeLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        closeLp.gravity = Gravity.TOP | Gravity.END;
        closeLp.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        addView(closeButton, closeLp);

        LayoutParams fullLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        fullLp.gravity = Gravity.BOTTOM | Gravity.END;
        fullLp.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        addView(fullscreenButton, fullLp);
    }

    /**
     * Wrap-content params pinned to one corner with a 6 dp margin on all four sides.
     */
    private LayoutParams cornerLp(int gravity) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.gravity = gravity;
        int margin = dpToPx(6);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    /**
     * The cast truncates toward zero: 6 dp at density 2.625 gives 15.75, returned as 15.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private TextView makePillButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        // Dark fill with alpha byte 0xAA, about two thirds opaque, and a 20 dp corner radius.
        button.setBackground(new PillDrawable(0xAA000000, dpToPx(20)));
        return button;
    }

    /**
     * 圆角是否显示
     */
    public boolean areCornersVisible() {
        // Matches the others only while all four markers are changed through setCornersVisible; a
        // direct change to one of the public fields is not seen here.
        return topLeftCorner.getVisibility() == View.VISIBLE;
    }

    public void setCornersVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden markers give up their layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        topLeftCorner.setVisibility(visibility);
        topRightCorner.setVisibility(visibility);
        bottomLeftCorner.setVisibility(visibility);
        bottomRightCorner.setVisibility(visibility);
        fullscreenHintTextView.setVisibility(visibility);
    }

    /**
     * 设置提示文字
     * @param hint 提示文字
     */
    public void setHintText(CharSequence hint) {
        // The label wraps its content, so it resizes around the new text and stays centered.
        hintTextView.setText(hint);
    }
}
