/*
 * An abstract touch listener that feeds every touch event into a GestureDetector registered with
 * this object for both plain gestures and double taps. Each callback defaults to a no-op returning
 * false, so subclasses override only the gestures they need.
 */
package tina.chat.browser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnDoubleTapListener implements View.OnTouchListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private final GestureDetector detector;

    public OnDoubleTapListener(Context context) {
        detector = new GestureDetector(context, this);
        detector.setOnDoubleTapListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector's result becomes the listener's result, so when it is false the view's own
        // touch handling still receives the event.
        return detector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
