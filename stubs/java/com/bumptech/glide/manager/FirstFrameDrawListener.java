// Stand-in for Glide's FirstFrameWaiter draw listener (a view and the state it signals).
package com.bumptech.glide.manager;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collection;

public class FirstFrameDrawListener implements ViewTreeObserver.OnDrawListener {
    public View view;
    public State state = new State();

    public static final class State {
        public boolean firstFrameDrawn;
        public Collection waiters = new ArrayList();
    }

    @Override
    public void onDraw() {
    }
}
