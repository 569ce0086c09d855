// Stand-in for the picture picker's OnResultCallbackListener.
package media;

import java.util.ArrayList;

public interface ResultCallback {
    void onResult(ArrayList result);

    void onCancel();
}
