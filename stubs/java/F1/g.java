// Stand-in for the picture picker's OnResultCallbackListener (called on the main thread).
package F1;

import java.util.ArrayList;

public interface g {
    void onResult(ArrayList<D1.b> result);

    void onCancel();
}
