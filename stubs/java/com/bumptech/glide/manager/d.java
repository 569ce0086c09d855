// Stand-in for Glide's FirstFrameWaiter draw listener (a view and the state it signals).
package com.bumptech.glide.manager;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collection;

public class d implements ViewTreeObserver.OnDrawListener {
    public View a;
    public State b = new State();

    public static final class State {
        public boolean b;
        public Collection a = new ArrayList();
    }

    @Override
    public void onDraw() {
    }
}
