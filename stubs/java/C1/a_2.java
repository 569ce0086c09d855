// Stand-in for the picture picker's CompressFileEngine: compresses the picked images and reports each result to the listener.
package C1;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public interface a_2 {
    void onStartCompress(Context context, ArrayList<Uri> list, F1.b listener);
}
