/*
 * A click listener that routes each click to one method chosen by kind. Kinds 0, 1 and 2 call
 * voice-toggle, clear-focus and add handlers on a NativeInputView target. Any other kind calls
 * closeFromView on an image pager adapter. The target is cast on each click, so it must match its
 * kind.
 */
package tina.chat;

import android.view.View;

/**
 * View 点击事件处理器
 *
 * 处理各种按钮的点击事件
 */
public final class ViewClickHandler implements View.OnClickListener {

    /**
     * 按钮类型
     */
    public final int kind;

    /**
     * 目标对象
     */
    public final Object target;

    /**
     * 构造函数
     *
     * @param kind   按钮类型
     * @param target 目标对象
     */
    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // 根据按钮类型执行相应操作
        switch (kind) {
            case 0:
                ((NativeInputView) this.target).onVoiceModeToggleClick(view);
                return;
            case 1:
                ((NativeInputView) this.target).onClearFocusClick(view);
                return;
            case 2:
                ((NativeInputView) this.target).onAddClick(view);
                return;
            default:
                ((PhotoBrowserPlugin.PhotoBrowserActivity.ImagePagerAdapter) this.target).closeFromView(view);
                return;
        }
    }
}
