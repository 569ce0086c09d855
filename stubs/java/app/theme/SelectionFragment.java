// Stand-in for the picture picker's selection fragment.
package app.theme;

import java.util.ArrayList;

public interface SelectionFragment {
    void onSelectionResult(ArrayList result);
}
