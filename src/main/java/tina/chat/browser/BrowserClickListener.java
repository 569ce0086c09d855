/*
 * A click listener that routes each click by kind to one of five static BrowserView handlers. Each
 * handler receives the captured browser and the clicked view.
 */
package tina.chat.browser;

import android.view.View;

public final class BrowserClickListener
        implements View.OnClickListener {
    public final int kind;
    public final BrowserView browser;

    public BrowserClickListener(BrowserView browser, int kind) {
        this.kind = kind;
        this.browser = browser;
    }

    public final void onClick(View v) {
        // Kind 3 hands the clicked view to showMenuOf. Every kind outside 0 to 3 is handled as the
        // toolbar back click, so an unexpected kind behaves like pressing back.
        switch (kind) {
            case 0:
                BrowserView.onOverlayCloseClick(browser, v);
                return;
            case 1:
                BrowserView.onTestPanelGetTextClick(browser, v);
                return;
            case 2:
                BrowserView.onTestPanelCloseClick(browser, v);
                return;
            case 3:
                BrowserView.showMenuOf(browser, v);
                return;
            default:
                BrowserView.onToolbarBackClick(browser, v);
                return;
        }
    }
}
