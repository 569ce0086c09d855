/*
 * Holds a browser view and its text so that one of three BaseBrowserQueryTool hint routines can
 * run later. The mode is fixed at construction and is read only when run executes.
 */
package tina.chat.toolscall;

import tina.chat.browser.BrowserView;

/**
 * 按 {@code mode} 把 {@link BrowserView} 与文本转交给 {@link BaseBrowserQueryTool} 的三个静态处理方法之一。
 */
public final class BrowserQueryRunnable implements Runnable {
    public final int mode;
    public final BrowserView view;
    public final String text;

    public BrowserQueryRunnable(BrowserView view, String text, int mode) {
        this.mode = mode;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void run() {
        // Only 0 and 1 are matched exactly, so every other mode value, negative ones included,
        // falls through to the one-second countdown.
        switch (mode) {
            case 0:
                BaseBrowserQueryTool.hintAndScheduleClose(view, text);
                break;
            case 1:
                BaseBrowserQueryTool.hintWithTwoSecondCountdown(view, text);
                break;
            default:
                BaseBrowserQueryTool.hintWithOneSecondCountdown(view, text);
                break;
        }
    }
}
