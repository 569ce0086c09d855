/*
 * Runs one of three static no-argument actions, chosen by the kind code given at construction, so
 * one Runnable class serves several call sites.
 */
package androidx.camera.core.processing;

import tina.chat.NativeInputPlugin;
import tina.chat.toolscall.GenericWebBrowsingTool;

public final class DispatchRunnable implements Runnable {

    public final int kind;

    public DispatchRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DefaultSurfaceProcessor.emptyAction();
                break;
            case 1:
                NativeInputPlugin.dispatchHideOnDestroy();
                break;
            // Every kind other than 0 or 1 reaches this action.
            default:
                GenericWebBrowsingTool.emptyAction();
                break;
        }
    }
}
