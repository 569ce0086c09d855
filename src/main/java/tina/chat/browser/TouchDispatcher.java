/*
 * A touch listener that routes by kind to a static handler: 0 to BrowserView.onWebViewTouch, 1 to
 * BrowserViewForSearch.consumeTouchEvent and any other kind to SimpleWebView.consumeTouch. The
 * returned boolean decides whether the touch is consumed.
 */
package tina.chat.browser;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatcher
        implements View.OnTouchListener {
    public final int kind;

    public TouchDispatcher(int kind) {
        this.kind = kind;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                return BrowserView.onWebViewTouch(v, event);
            case 1:
                return BrowserViewForSearch.consumeTouchEvent(v, event);
            default:
                return SimpleWebView.consumeTouch(v, event);
        }
    }
}
