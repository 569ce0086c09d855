// Stand-in for the picture picker's style (PictureSelectorStyle): album window, select bar and title bar styles.
package L1;

public final class b {
    public d a;
    public c_2 b;
    public a_2 c;
}
