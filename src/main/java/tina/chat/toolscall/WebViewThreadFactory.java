/*
 * Supplies threads to an executor by delegating each request to one of two static creators, chosen
 * once by kind.
 */
package tina.chat.toolscall;

import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂：{@code kind} 为 0 时由 {@link MultiWebViewBrowsingTool#newDaemonThread} 创建线程，
 * 否则由 {@link MultiWebViewBrowsingTool#newMonitorThread} 创建。
 */
public final class WebViewThreadFactory implements ThreadFactory {
    public final int kind;

    public WebViewThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every kind except 0, negative values included, yields a monitor thread.
        switch (kind) {
            case 0:
                return MultiWebViewBrowsingTool.newDaemonThread(runnable);
            default:
                return MultiWebViewBrowsingTool.newMonitorThread(runnable);
        }
    }
}
