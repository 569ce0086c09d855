package tina.chat.browser;

import java.util.List;

public final class SpecialUrlTask
        implements Runnable {
    public final Object content;
    public final Object extra;
    public final int kind;
    public final Object target;

    public SpecialUrlTask(Object obj, Object obj1, Object obj2, int i) {
        kind = i;
        target = obj;
        content = obj1;
        extra = obj2;
    }

    /**
     * For kind 0, target, content and extra must be BrowserView, SearchItem and
     * ItemContentCallback. Any other kind expects SpecialUrlCallback, StringBuilder and List.
     */
    public final void run() {
        switch (kind) {
            case 0:
                {
                    SpecialUrlHandler.ItemContentCallback itemCallback = (SpecialUrlHandler.ItemContentCallback) extra;
                    SpecialUrlHandler.fetchItemContentOnMain((BrowserView) target, (SpecialUrlHandler.SearchItem) content, itemCallback);
                    return;
                }
            default:
                {
                    StringBuilder report = (StringBuilder) content;
                    List items = (List) extra;
                    SpecialUrlHandler.deliverDetailedReport((SpecialUrlHandler.SpecialUrlCallback) target, report, items);
                    return;
                }
        }
    }
}
