/*
 * A Runnable that captures the arguments of one of two SpecialUrlHandler steps so that step can
 * run later, possibly on another thread. It holds five untyped slots plus a Handler, and kind 0
 * calls loadItemDetail while any other kind calls awaitAndBuildReport.
 */
package tina.chat.browser;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class SpecialUrlLoadTask
        implements Runnable {
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;
    public final Object argument4;
    public final Object argument5;
    public final Handler handler;
    public final int kind;

    /**
     * The handler is the fourth parameter, between argument3 and argument4.
     */
    public SpecialUrlLoadTask(Object argument1, Object argument2, Object argument3, Handler handler, Object argument4, Object argument5, int kind) {
        this.kind = kind;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
        this.handler = handler;
        this.argument4 = argument4;
        this.argument5 = argument5;
    }

    public final void run() {
        // Slot types follow kind. For kind 0 they are a boolean array, BrowserView, Runnable
        // array, SearchItem and ItemContentCallback. Otherwise they are a CountDownLatch, List,
        // ArrayList, SpecialUrlCallback and String, and a mismatch throws ClassCastException when
        // run.
        switch (kind) {
            case 0:
                SpecialUrlHandler.loadItemDetail((boolean[]) argument1, (BrowserView) argument2, (Runnable[]) argument3, handler, (SpecialUrlHandler.SearchItem) argument4, (SpecialUrlHandler.ItemContentCallback) argument5);
                return;
            default:
                SpecialUrlHandler.awaitAndBuildReport((CountDownLatch) argument1, (List) argument2, (ArrayList) argument3, handler, (SpecialUrlHandler.SpecialUrlCallback) argument4, (String) argument5);
                return;
        }
    }
}
