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
     * The handler is the fourth parameter, so obj4 and obj5 land in argument4 and argument5.
     */
    public SpecialUrlLoadTask(Object obj, Object obj1, Object obj2, Handler handler, Object obj4, Object obj5, int i) {
        kind = i;
        argument1 = obj;
        argument2 = obj1;
        argument3 = obj2;
        this.handler = handler;
        argument4 = obj4;
        argument5 = obj5;
    }

    /**
     * For kind 0, arguments 1 to 5 must be boolean[], BrowserView, Runnable[], SearchItem and
     * ItemContentCallback. Any other kind expects CountDownLatch, List, ArrayList,
     * SpecialUrlCallback and String.
     */
    public final void run() {
        switch (kind) {
            case 0:
                {
                    boolean[] flags = (boolean[]) argument1;
                    Runnable[] runnables = (Runnable[]) argument3;
                    Handler mainHandler = handler;
                    SpecialUrlHandler.loadItemDetail(flags, (BrowserView) argument2, runnables, mainHandler, (SpecialUrlHandler.SearchItem) argument4, (SpecialUrlHandler.ItemContentCallback) argument5);
                    return;
                }
            default:
                {
                    CountDownLatch latch = (CountDownLatch) argument1;
                    ArrayList results = (ArrayList) argument3;
                    Handler mainHandler = handler;
                    SpecialUrlHandler.awaitAndBuildReport(latch, (List) argument2, results, mainHandler, (SpecialUrlHandler.SpecialUrlCallback) argument4, (String) argument5);
                    return;
                }
        }
    }
}
