/*
 * A bottom-anchored overlay that shows a title, a "get text" button, a close button and a
 * scrollable result area on a transparent frame. It starts hidden. show makes it visible and sets
 * the grey container to half the screen height, and hide makes it gone again. The owner attaches
 * behaviour through the two listener setters and writes output with setResultText or
 * appendResultText.
 */
package tina.chat.browser;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 测试面板视图类
 * 专门处理浏览器中的测试按钮和测试相关功能
 */
public class TestPanelView extends FrameLayout {
    
    private LinearLayout container;
    private Button getTextButton;
    private Button closeButton;
    private TextView resultTextView;
    /**
     * This flag tracks only show and hide. Calling setVisibility directly would leave it out of
     * step with the real view state.
     */
    private boolean isVisible = false;
    
    public TestPanelView(Context context) {
        this(context, null);
    }
    
    public TestPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * 初始化测试面板
     */
    private void init() {
        // Only the inner container paints grey. The rest of the frame stays transparent over the
        // page.
        setBackgroundColor(0x00000000); // 透明背景，不覆盖页面内容
        setVisibility(View.GONE); // 默认隐藏
        
        // 创建测试面板容器
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Padding and margin values here are raw pixels, so spacing looks smaller on dense
        // screens.
        container.setPadding(20, 20, 20, 20);
        container.setBackgroundColor(Color.parseColor("#E0E0E0"));
        
        // 创建标题
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText("测试面板");
        titleTextView.setTextSize(16);
        titleTextView.setTextColor(0xFF000000);
        titleTextView.setGravity(Gravity.CENTER);
        container.addView(titleTextView);
        
        // 创建按钮容器
        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        
        // 创建获取文字按钮
        getTextButton = new Button(getContext());
        getTextButton.setText("获取文字");
        getTextButton.setTextColor(0xFFFFFFFF);
        getTextButton.setBackgroundColor(Color.parseColor("#2196F3"));
        getTextButton.setPadding(20, 10, 20, 10);
        
        // 创建关闭按钮
        closeButton = new Button(getContext());
        closeButton.setText("关闭");
        closeButton.setTextColor(0xFFFFFFFF);
        closeButton.setBackgroundColor(Color.parseColor("#F44336"));
        closeButton.setPadding(20, 10, 20, 10);
        
        buttonContainer.addView(getTextButton);
        buttonContainer.addView(closeButton);
        container.addView(buttonContainer);
        
        // 创建结果文本视图
        resultTextView = new TextView(getContext());
        resultTextView.setText("点击'获取文字'按钮测试页面文字提取功能");
        resultTextView.setTextSize(12);
        resultTextView.setTextColor(0xFF000000);
        resultTextView.setBackgroundColor(0xFFFFFFFF);
        resultTextView.setPadding(10, 10, 10, 10);
        // The view shows at most 10 lines. The scrolling movement method lets longer output scroll
        // inside the view rather than grow it.
        resultTextView.setMaxLines(10);
        resultTextView.setVerticalScrollBarEnabled(true);
        resultTextView.setMovementMethod(new ScrollingMovementMethod());
        resultTextView.setMinHeight(200);
        container.addView(resultTextView);
        
        // 将容器添加到面板底部
        LayoutParams containerParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Bottom gravity pins the container to the frame's lower edge. Its height stays
        // wrap-content until show first runs.
        containerParams.gravity = Gravity.BOTTOM;
        containerParams.setMargins(20, 0, 20, 20); // 左、右、下各留出20px的空间
        addView(container, containerParams);
    }
    
    /**
     * 显示测试面板
     */
    public void show() {
        setVisibility(View.VISIBLE);
        isVisible = true;
        
        // 将容器高度调整为屏幕一半高度
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, a screen 2400 pixels tall gives a container 1200 pixels tall. It is
        // recomputed on every show, so rotation between shows is picked up.
        int containerHeight = screenHeight / 2; // 屏幕一半高度
        
        // 动态调整容器高度
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        // The container keeps this height after hide, until the next show replaces it.
        layoutParams.height = containerHeight;
        container.setLayoutParams(layoutParams);
    }
    
    /**
     * 隐藏测试面板
     */
    public void hide() {
        setVisibility(View.GONE);
        isVisible = false;
    }
    
    /**
     * 检查面板是否可见
     */
    public boolean isVisible() {
        // This returns the flag, not the view's actual visibility.
        return isVisible;
    }
    
    /**
     * 设置获取文字按钮的点击监听器
     */
    public void setOnGetTextClickListener(View.OnClickListener listener) {
        getTextButton.setOnClickListener(listener);
    }
    
    /**
     * 设置关闭按钮的点击监听器
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
    
    /**
     * 设置结果文本
     */
    public void setResultText(String text) {
        if (resultTextView != null) {
            resultTextView.setText(text);
        }
    }
    
    /**
     * 追加结果文本
     */
    public void appendResultText(String text) {
        if (resultTextView != null) {
            String currentText = resultTextView.getText().toString();
            // Appending always adds a newline first. On empty text, appending "x" gives "\nx".
            resultTextView.setText(currentText + "\n" + text);
        }
    }
}
