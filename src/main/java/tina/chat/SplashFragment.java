/*
 * Builds a splash screen entirely in code: a gradient-backed vertical container holding a logo
 * section, a row of five progress blocks with a label, and a footer with two fixed text lines.
 * Once the view exists, onViewCreated starts a handler loop that every 200 ms lights the next
 * block and shows one more dot, stopping after five ticks. Finishing is separate: the host
 * registers a listener, then calls completeSplash, which queues a step on the same handler that
 * shows the done text and calls the listener. The fields progressContainer and loadingText are
 * only set during onCreateView, so the animation and the finishing step need the view to exist
 * first. onDestroy clears everything still queued on the handler.
 */
package tina.chat;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SplashFragment extends Fragment {
    
    // 进度相关
    private int currentProgress = 0;
    
    // 启动完成监听器
    private OnSplashCompleteListener splashCompleteListener;
    /**
     * Set in createBottomSection; its five children are the blocks that updateProgressBlock
     * reaches by tick number.
     */
    private LinearLayout progressContainer;
    /**
     * Set in createBottomSection and starts INVISIBLE; both the animation tick and the finishing
     * step make it visible before writing text into it.
     */
    private TextView loadingText;
    /**
     * One handler is shared by the dot loop and completeSplash, so a single
     * removeCallbacksAndMessages(null) in onDestroy cancels both kinds of pending work.
     */
    private Handler handler = new Handler();
    
    /**
     * Implemented by the host to learn that the splash has finished; called from the step that
     * completeSplash queues on the handler, or from the package-level runCompleteSplash.
     */
    public interface OnSplashCompleteListener {
        void onSplashComplete();
    }
    
    /**
     * Scales dp by the current display density and truncates to int, e.g. 28 dp at density 2.0
     * gives 56 px; getContext() must be non-null, so call it only while the fragment is attached.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
    
    /**
     * Package-level entry that runs the finishing step at once, bypassing both the handler and the
     * listener null check in completeSplash.
     */
    static void runCompleteSplash(SplashFragment fragment) {
        fragment.runCompleteSplash();
    }

    /**
     * Dereferences loadingText and splashCompleteListener without checks, so the view must have
     * been created and a listener set before this runs.
     */
    private void runCompleteSplash() {
        // 显示完成状态
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("启动完成");
        
        // 通知完成
        splashCompleteListener.onSplashComplete();
    }
    
    /**
     * Self-reposting runnable: the first run at 200 ms lights block 0 and shows ".", and each
     * later run lights the next block, until the fifth run at 1000 ms lights block 4, shows
     * ".....", and sets the counter to 5. It reposts once more, and the run at 1200 ms fails the
     * check and stops without rescheduling.
     */
    private void startLoadingAnimation() {
        // 模拟:加载过程
        String[] loadingSteps = {".", "..", "...", "....", "....."};
        Runnable animationRunnable = new Runnable() {
            @Override
            public void run() {
                // The limit 5 equals both the block count and the number of dot strings, so with
                // these values the inner length check always passes.
                if (currentProgress < 5) {
                    updateProgressBlock(currentProgress);
                    
                    // 更新加载文字
                    if (currentProgress < loadingSteps.length) {
                        loadingText.setVisibility(View.VISIBLE);
                        loadingText.setText(loadingSteps[currentProgress]);
                    }
                    
                    currentProgress++;
                    // Reposting the same object keeps exactly one pending runnable, which the
                    // handler cleanup in onDestroy can drop.
                    handler.postDelayed(this, 200);
                }
            }
        };
        
        // 开始动画
        handler.postDelayed(animationRunnable, 200);
    }
    
    /**
     * Swaps in a new highlighted background with the same shape and radius as the default one,
     * raises elevation so a shadow appears, and plays a 300 ms scale from 80% to full size on both
     * axes; an index at or past the child count does nothing.
     */
    private void updateProgressBlock(int index) {
        if (index < progressContainer.getChildCount()) {
            View block = progressContainer.getChildAt(index);
            
            // 直接添加高亮状态
            GradientDrawable blockDrawable = new GradientDrawable();
            blockDrawable.setShape(GradientDrawable.RECTANGLE);
            blockDrawable.setCornerRadius(dpToPx(8));
            blockDrawable.setColor(Color.parseColor("#EFECE3"));
            block.setBackground(blockDrawable);
            
            // 添加亮光效果
            block.setElevation(dpToPx(4));
            
            // 添加动画效果
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(block, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(block, "scaleY", 0.8f, 1f);
            
            scaleX.setDuration(300);
            scaleY.setDuration(300);
            
            // Both animators have the same duration and start back to back, so the block stays in
            // proportion while growing.
            scaleX.start();
            scaleY.start();
        }
    }
    
    /**
     * Does nothing while no listener is set. Posting lets onDestroy cancel the step if the
     * fragment goes first; it does not wait for the dot loop, so if called before the fifth tick,
     * later ticks overwrite the done text with dots.
     */
    public void completeSplash() {
        // 完成启动动画
        if (splashCompleteListener != null) {
            handler.post(() -> runCompleteSplash());
        }
    }
    
    /**
     * Ignores the inflater and container. The top and bottom sections get height 0 with weight 1,
     * so they split equally whatever height the wrap-content footer leaves over.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 创建主容器
        LinearLayout mainContainer = new LinearLayout(getContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setGravity(Gravity.CENTER);
        
        // 设置主容器背景色
        GradientDrawable backgroundDrawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{
                Color.parseColor("#4FFFFFFF"), // #4FFFFFFF
                Color.parseColor("#96B6C2CA"), // rgba(182, 194, 202, 0.59)
                Color.parseColor("#A3B5C1C9")  // rgba(181, 193, 201, 0.64)
            }
        );
        mainContainer.setBackground(backgroundDrawable);
        
        // 创建顶部部分：Logo 和标题
        LinearLayout topSection = createTopSection();
        
        // 创建底部部分：加载进度
        LinearLayout bottomSection = createBottomSection();
        
        // 创建版权信息部分
        LinearLayout copyrightSection = createCopyrightSection();
        
        // 添加各部分到主容器
        topSection.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            1
        ));
        bottomSection.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            1
        ));
        
        mainContainer.addView(topSection);
        mainContainer.addView(bottomSection);
        // Added last so the footer sits under the two weighted sections at the bottom of the
        // screen.
        mainContainer.addView(copyrightSection);
        
        return mainContainer;
    }
    
    /**
     * Stacks a rounded light panel holding the logo above the title image, centred, with 64 dp top
     * and 40 dp bottom padding.
     */
    private LinearLayout createTopSection() {
        LinearLayout topSection = new LinearLayout(getContext());
        topSection.setOrientation(LinearLayout.VERTICAL);
        topSection.setGravity(Gravity.CENTER);
        
        // 添加顶部padding
        int paddingTop = dpToPx(64);
        int paddingHorizontal = dpToPx(16);
        topSection.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, dpToPx(40));
        
        // 创建 Logo 容器（带椭圆形背景）
        LinearLayout logoContainer = new LinearLayout(getContext());
        logoContainer.setGravity(Gravity.CENTER);
        
        // 创建椭圆形背景
        GradientDrawable logoBackground = new GradientDrawable();
        logoBackground.setShape(GradientDrawable.RECTANGLE);
        // A 60 dp radius on a 180 x 140 dp panel leaves a 60 dp straight top and bottom edge and a
        // 20 dp straight side edge, giving a rounded pill shape rather than a true ellipse.
        logoBackground.setCornerRadius(dpToPx(60)); // 椭圆形圆角
        logoBackground.setColor(Color.parseColor("#F1E9DD")); // 浅色背景
        logoContainer.setBackground(logoBackground);
        
        // 设置容器大小
        int containerWidth = dpToPx(180);
        int containerHeight = dpToPx(140);
        LinearLayout.LayoutParams logoContainerParams = new LinearLayout.LayoutParams(
            containerWidth,
            containerHeight
        );
        logoContainerParams.bottomMargin = dpToPx(24);
        logoContainer.setLayoutParams(logoContainerParams);
        
        // 创建 Logo 图片
        ImageView logoImageView = new ImageView(getContext());
        logoImageView.setImageResource(R.drawable.logo);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // A 140 x 120 dp logo centred in the 180 x 140 dp panel leaves 20 dp of panel colour on
        // each side and 10 dp above and below.
        int logoWidth = dpToPx(140);
        int logoHeight = dpToPx(120);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
            logoWidth,
            logoHeight
        );
        logoImageView.setLayoutParams(logoParams);
        
        logoContainer.addView(logoImageView);
        
        // 创建 Splash Text
        ImageView splashTextImageView = new ImageView(getContext());
        splashTextImageView.setImageResource(R.drawable.splash_text);
        splashTextImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        int textWidth = dpToPx(280);
        int textHeight = dpToPx(50);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            textWidth,
            textHeight
        );
        splashTextImageView.setLayoutParams(textParams);
        
        // 添加元素
        topSection.addView(logoContainer);
        topSection.addView(splashTextImageView);
        
        return topSection;
    }
    
    /**
     * The only place the two fields are assigned, which is why the loop in onViewCreated must come
     * after onCreateView.
     */
    private LinearLayout createBottomSection() {
        LinearLayout bottomSection = new LinearLayout(getContext());
        bottomSection.setOrientation(LinearLayout.VERTICAL);
        bottomSection.setGravity(Gravity.CENTER);
        
        // 创建加载进度容器
        progressContainer = new LinearLayout(getContext());
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);
        progressContainer.setGravity(Gravity.CENTER);
        
        // 创建5个加载块
        for (int i = 0; i < 5; i++) {
            final View progressBlock = new View(getContext());
            
            // 设置块大小
            int blockWidth = dpToPx(28);
            int blockHeight = dpToPx(16);
            
            GradientDrawable blockDrawable = new GradientDrawable();
            blockDrawable.setShape(GradientDrawable.RECTANGLE);
            blockDrawable.setCornerRadius(dpToPx(8));
            blockDrawable.setColor(Color.parseColor("#4DFFFFFF")); // 默认半透明
            progressBlock.setBackground(blockDrawable);
            
            LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(
                blockWidth,
                blockHeight
            );
            
            // 设置块间距
            if (i < 4) {
                blockParams.rightMargin = dpToPx(12);
            }
            
            blockParams.bottomMargin = dpToPx(4); // 给亮光效果留空间
            blockParams.topMargin = dpToPx(4);
            
            progressBlock.setLayoutParams(blockParams);
            progressContainer.addView(progressBlock);
        }
        
        // 添加进度容器
        LinearLayout.LayoutParams progressContainerParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressContainerParams.bottomMargin = dpToPx(24);
        progressContainer.setLayoutParams(progressContainerParams);
        
        // 创建加载状态文字
        loadingText = new TextView(getContext());
        loadingText.setText("正在初始化...");
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        loadingText.setTextColor(Color.parseColor("#6c5544"));
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setAlpha(0.8f);
        
        // 默认隐藏加载文字，动画开始或完成时显示
        loadingText.setVisibility(View.INVISIBLE);
        
        // 添加元素
        bottomSection.addView(progressContainer);
        bottomSection.addView(loadingText);
        
        return bottomSection;
    }
    
    /**
     * Two fixed, centred white labels stacked with a 4 dp gap; the 32 dp bottom margin lifts the
     * footer off the screen edge.
     */
    private LinearLayout createCopyrightSection() {
        LinearLayout copyrightSection = new LinearLayout(getContext());
        copyrightSection.setOrientation(LinearLayout.VERTICAL);
        copyrightSection.setGravity(Gravity.CENTER);
        
        // 添加版权信息
        LinearLayout.LayoutParams copyrightParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        copyrightParams.bottomMargin = dpToPx(32);
        copyrightSection.setLayoutParams(copyrightParams);
        
        // 版权文字
        TextView copyrightText = new TextView(getContext());
        copyrightText.setText("© 2025 Tina Chat. All rights reserved.");
        copyrightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        copyrightText.setTextColor(Color.WHITE);
        copyrightText.setGravity(Gravity.CENTER);
        copyrightText.setAlpha(0.75f);
        
        // 版本号文字
        TextView versionText = new TextView(getContext());
        versionText.setText("版本号：1.3.13");
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        versionText.setTextColor(Color.WHITE);
        versionText.setGravity(Gravity.CENTER);
        versionText.setAlpha(0.75f);
        
        // 添加版本号到版权信息下方
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        versionParams.topMargin = dpToPx(4);
        versionText.setLayoutParams(versionParams);
        
        // 添加元素
        copyrightSection.addView(copyrightText);
        copyrightSection.addView(versionText);
        
        return copyrightSection;
    }
    
    /**
     * Stops the dot loop and any queued finishing step; otherwise they could still run on the
     * views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Starts the loop here so that progressContainer and loadingText already exist when the first
     * tick runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 开始启动动画
        startLoadingAnimation();
    }
    
    /**
     * Must be set before completeSplash is called, which skips silently while the listener is
     * null.
     */
    public void setOnSplashCompleteListener(OnSplashCompleteListener listener) {
        this.splashCompleteListener = listener;
    }
}
