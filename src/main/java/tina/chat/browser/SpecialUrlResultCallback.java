/*
 * Serves as both a JsResultCallback and a PageTextCallback through one onResult(String) method.
 * Kind 0 treats the target as an ExtractListCallback and passes the result to
 * parseSearchItemsJson, and any other kind hands it to deliverWithoutItems.
 */
package tina.chat.browser;

public final class SpecialUrlResultCallback
        implements BrowserView.JsResultCallback, BrowserView.PageTextCallback {
    public final int kind;
    public final Object target;

    public SpecialUrlResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onResult(String result) {
        switch (kind) {
            case 0:
                SpecialUrlHandler.parseSearchItemsJson((SpecialUrlHandler.ExtractListCallback) target, result);
                return;
            default:
                SpecialUrlHandler.deliverWithoutItems((SpecialUrlHandler.SpecialUrlCallback) target, result);
        }
    }
}
