// Stand-in for the permission library's result callback.
package Y0;

import java.util.List;

public interface e {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
