// Stand-in for androidx.fragment.app.Fragment: the platform Fragment.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
