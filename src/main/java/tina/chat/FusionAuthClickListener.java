/*
 * Click listener that captures the FusionAuthPageSwitcher together with the page and step layouts,
 * title and hint views, container and Activity. On click it passes all of them, plus the clicked
 * view, to FusionAuthPageSwitcher.onBackClick.
 */
package tina.chat;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class FusionAuthClickListener implements View.OnClickListener {
    public final FusionAuthPageSwitcher pageSwitcher;
    /**
     * The four arrays are stored as given, not copied, so any later changes the caller makes to
     * their elements are seen when the click fires.
     */
    public final LinearLayout[] pageLayouts;
    public final LinearLayout[] stepLayouts;
    public final TextView[] titles;
    public final TextView[] hints;
    public final RelativeLayout container;
    public final Activity activity;

    public FusionAuthClickListener(FusionAuthPageSwitcher pageSwitcher, LinearLayout[] pageLayouts,
                                   LinearLayout[] stepLayouts, TextView[] titles, TextView[] hints,
                                   RelativeLayout container, Activity activity) {
        this.pageSwitcher = pageSwitcher;
        this.pageLayouts = pageLayouts;
        this.stepLayouts = stepLayouts;
        this.titles = titles;
        this.hints = hints;
        this.container = container;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FusionAuthPageSwitcher.onBackClick(pageSwitcher, pageLayouts, stepLayouts, titles, hints, container, activity, view);
    }
}
