/*
 * A Runnable with a target and two payload slots whose types are set by kind. Kind 0 calls
 * fetchItemContentOnMain with a BrowserView, SearchItem and ItemContentCallback. Any other kind
 * calls deliverDetailedReport with a SpecialUrlCallback, StringBuilder and List, and mismatched
 * types fail with ClassCastException at run time.
 */
package tina.chat.browser;

import java.util.List;

public final class SpecialUrlTask
        implements Runnable {
    public final Object content;
    public final Object extra;
    public final int kind;
    public final Object target;

    public SpecialUrlTask(Object target, Object content, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.content = content;
        this.extra = extra;
    }

    public final void run() {
        switch (kind) {
            case 0:
                SpecialUrlHandler.fetchItemContentOnMain((BrowserView) target, (SpecialUrlHandler.SearchItem) content, (SpecialUrlHandler.ItemContentCallback) extra);
                return;
            default:
                SpecialUrlHandler.deliverDetailedReport((SpecialUrlHandler.SpecialUrlCallback) target, (StringBuilder) content, (List) extra);
                return;
        }
    }
}
