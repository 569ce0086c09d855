/*
 * Runnable that delivers one string to one of four FunASRManager evaluate-script methods, chosen
 * by kind: 0 error, 1 callback, 2 result, and any other value status. The manager and text are
 * captured at construction, so the task carries the value to wherever it is later run.
 */
package tina.chat;

public final class FunASRStringTask implements Runnable {
    public final int kind;
    public final FunASRManager manager;
    public final String text;

    public FunASRStringTask(FunASRManager manager, String text, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FunASRManager.evaluateErrorScript(manager, this.text);
                return;
            }
            case 1: {
                FunASRManager.evaluateCallbackScript(manager, this.text);
                return;
            }
            case 2: {
                FunASRManager.evaluateResultScript(manager, this.text);
                return;
            }
            default: {
                FunASRManager.evaluateStatusScript(manager, this.text);
                return;
            }
        }
    }
}
