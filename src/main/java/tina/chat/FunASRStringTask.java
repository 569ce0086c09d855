package tina.chat;

/**
 * Runs one of four script evaluations on the manager with the stored text. Note that the
 * constructor takes kind last.
 */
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
                String text = this.text;
                FunASRManager.evaluateErrorScript(manager, text);
                return;
            }
            case 1: {
                String text = this.text;
                FunASRManager.evaluateCallbackScript(manager, text);
                return;
            }
            case 2: {
                String text = this.text;
                FunASRManager.evaluateResultScript(manager, text);
                return;
            }
            // Kinds other than 0, 1 and 2 all evaluate the status script.
            default: {
                String text = this.text;
                FunASRManager.evaluateStatusScript(manager, text);
                return;
            }
        }
    }
}
