/*
 * A PageTextCallback that stores a browser, a SpecialUrlCallback and an item list. When page text
 * arrives, it forwards all three together with that text to
 * SpecialUrlHandler.continueAfterItemsFound, so the step receives the context captured at
 * construction.
 */
package tina.chat.browser;

import java.util.List;

public final class SpecialUrlPageCallback
        implements BrowserView.PageTextCallback {
    public final BrowserView browser;
    public final SpecialUrlHandler.SpecialUrlCallback callback;
    public final List items;

    public SpecialUrlPageCallback(BrowserView browser, SpecialUrlHandler.SpecialUrlCallback callback, List items) {
        this.items = items;
        this.callback = callback;
        this.browser = browser;
    }

    public final void onResult(String pageText) {
        SpecialUrlHandler.continueAfterItemsFound(items, callback, browser, pageText);
    }
}
