/*
 * Builds a white vertical toolbar entirely in code: a thin horizontal progress bar above a padded
 * row holding a drawn back arrow, a weighted title column and a text menu button. The title column
 * stacks an optional 24dp image, a bold title and an optional grey subtitle. Callers attach click
 * handlers through the two listener setters and drive state with setProgress, setTitle,
 * setSubtitle and the title-image methods. The title image and title text take turns, so showing
 * one hides the other. The view also reports every touch that reaches it as handled.
 */
package tina.chat.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * 一个通用的浏览器工具条视图 <br>
 * - 最上方是一条进度条<br>
 * - 下面是一个返回按钮（左箭头图标）<br>
 * - 中间是标题文本（可选图片+文本）<br>
 * - 右侧是一个菜单按钮（文本为“⋯”）
 */
public class ToolbarView extends LinearLayout {

    /**
     * 顶部进度条
     */
    private final ProgressBar progressBar;
    /**
     * 返回按钮视图（自绘）
     */
    private final BackButtonView backButton;
    /**
     * 标题文本
     */
    private final TextView titleTextView;
    /**
     * 副标题/状态文本
     */
    private final TextView subtitleTextView;
    /**
     * 右侧菜单按钮（“⋯”）
     */
    private final TextView menuButton;

    /**
     * 标题图片
     */
    private ImageView titleImageView;

    /**
     * Delegates with no attributes, so both constructors build the same hierarchy.
     */
    public ToolbarView(Context context) {
        this(context, null);
    }

    public ToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation stacks the progress bar above the button row, which is added last.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // 顶部进度条（默认隐藏，进度 >0 且 <100 时显示）
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets setProgress pass percentage values straight through.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(GONE);
        // 使用默认样式
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));

        // 工具条主体容器
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        // Vertical centering lines up the 32dp arrow, the two-line title column and the larger
        // menu glyph despite their different heights.
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(16), dp(8), dp(16), dp(8));

        // 返回按钮：自绘两条线，外部通过 setOnBackClickListener 设置点击回调
        backButton = new BackButtonView(getContext());
        backButton.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Clickable and focusable let the arrow take taps and focus even before a listener is
        // attached.
        backButton.setClickable(true);
        backButton.setFocusable(true);
        bar.addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 中间文本容器（标准文本）
        LinearLayout titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the title column all the space left after the arrow and
        // menu, so long titles ellipsize instead of pushing the menu out.
        LinearLayout.LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // A 12dp left margin separates the title column from the arrow.
        titleParams.setMargins(dp(12), 0, 0, 0);
        bar.addView(titleContainer, titleParams);

        titleImageView = new ImageView(getContext());
        // CENTER_CROP fills the 24dp square and crops any bitmap that is not square.
        titleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleImageView.setAdjustViewBounds(true);
        titleImageView.setVisibility(View.GONE); // 默认隐藏
        titleContainer.addView(titleImageView, new LayoutParams(dp(24), dp(24)));

        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(16);
        titleTextView.setTextColor(Color.BLACK);
        // The end ellipsis with a single line cuts long titles at the weighted width with a
        // trailing ellipsis.
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        // 标题默认加粗
        titleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleContainer.addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitleTextView = new TextView(getContext());
        subtitleTextView.setTextSize(12);
        subtitleTextView.setTextColor(Color.parseColor("#666666"));
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTextView.setSingleLine(true);
        subtitleTextView.setMaxLines(1);
        // The subtitle stays hidden until setSubtitle receives non-empty text.
        subtitleTextView.setVisibility(GONE);
        LinearLayout.LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 2dp top margin separates the subtitle from the title.
        subtitleParams.setMargins(0, dp(2), 0, 0);
        titleContainer.addView(subtitleTextView, subtitleParams);

        // 右侧“⋯”菜单（文本）
        menuButton = new TextView(getContext());
        menuButton.setText("⋯");
        menuButton.setTextSize(22);
        menuButton.setTextColor(Color.BLACK);
        menuButton.setPadding(dp(8), dp(4), dp(8), dp(4));
        bar.addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The row is added after the progress bar, so it sits below it.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Multiplies by screen density and truncates toward zero. For example, 2dp at density 2.625
     * gives 5.25, which becomes 5 pixels.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * After this call the image is GONE and the text is VISIBLE, whatever state came before.
     */
    public void hideTitleImage() {
        titleImageView.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when LinearLayout does not consume the event, so touches on empty
        // toolbar areas are not passed to views behind the toolbar.
        boolean handled = super.onTouchEvent(event);
        if (!handled) {
            return true;
        }
        return handled;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // The listener goes on the arrow view only, so taps elsewhere in the row are not forwarded
        // to it.
        backButton.setOnClickListener(listener);
    }

    public void setOnMenuClickListener(OnClickListener listener) {
        // Only taps on the menu glyph reach this listener.
        menuButton.setOnClickListener(listener);
    }

    /**
     * 设置顶部进度，0-100；<=0 或 >=100 隐藏
     */
    public void setProgress(int progress) {
        // The value is stored even while the bar is hidden. A call with 100 hides the bar, and the
        // next call with, say, 40 shows it again at 40.
        boolean show = progress > 0 && progress < 100;
        progressBar.setVisibility(show ? VISIBLE : GONE);
        progressBar.setProgress(progress);
    }

    public void setSubtitle(CharSequence subtitle) {
        // Null or empty input only hides the view, and the previous text stays set but unseen
        // until a non-empty value arrives.
        if (subtitle == null || subtitle.length() <= 0) {
            subtitleTextView.setVisibility(GONE);
        } else {
            subtitleTextView.setText(subtitle);
            subtitleTextView.setVisibility(VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        // Only the text changes. While a title image is showing, the new text stays hidden until
        // hideTitleImage or showTitleImage with null.
        titleTextView.setText(title);
    }

    /**
     * 显示标题图片到 ToolbarView
     */
    public void showTitleImage(Bitmap bitmap) {
        // A null bitmap is treated as a request to switch back to the text title.
        if (bitmap != null) {
            titleImageView.setImageBitmap(bitmap);
            titleImageView.setVisibility(VISIBLE);
            titleTextView.setVisibility(GONE);
        } else {
            hideTitleImage();
        }
    }

    /**
     * 返回按钮视图：两条斜线箭头，边界内绘制
     */
    public static class BackButtonView extends View {
        /**
         * One stroke paint, configured once in the constructor, is reused for both arrow lines on
         * every draw.
         */
        private final Paint paint;
        @ColorInt
        private final int arrowColor = Color.parseColor("#353535");
        private final int arrowStrokeWidth;

        public BackButtonView(Context context) {
            super(context);
            // Anti-aliasing with round caps and joins softens the line ends and the tip where the
            // two strokes meet.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(arrowColor);
            paint.setStrokeWidth(dp(3));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            arrowStrokeWidth = dp(3);
        }

        /**
         * Same conversion as the toolbar's dp; this static nested class cannot call the outer
         * instance method.
         */
        private int dp(int dp) {
            return (int) (dp * getResources().getDisplayMetrics().density);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws a left-pointing chevron whose tip is at the center. At density 2 the view is
            // 64 pixels, so cx and cy are 32 and arrowSize is 20, and the lines run from (52,12)
            // to (32,32) and on to (52,52).
            int w = getWidth();
            int h = getHeight();
            int cx = w / 2;
            int cy = h / 2;
            int arrowSize = dp(10);

            // 两条斜线构成箭头（右向左的返回箭头）上下各一条
            int topStartX = cx + arrowSize;
            int topStartY = cy - arrowSize;
            int midX = cx;
            int midY = cy;
            int bottomEndX = cx + arrowSize;
            int bottomEndY = cy + arrowSize;

            // 上斜线：从右上到中间（指向左）
            canvas.drawLine(topStartX, topStartY, midX, midY, paint);
            // 下斜线：从中间到右下（指向左）
            canvas.drawLine(midX, midY, bottomEndX, bottomEndY, paint);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 固定 32dp 见方
            int size = dp(32);
            // Both measure specs and the padding are ignored, so neither a parent's limits nor an
            // exact size request changes the result.
            setMeasuredDimension(size, size);
        }
    }
}
