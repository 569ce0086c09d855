// Stand-in for androidx.customview's ViewDragHelper (settling).
package androidx.customview.widget;

public class ViewDragHelper {
    public boolean settling;

    public boolean continueSettling(boolean deferCallbacks) {
        return settling;
    }
}
