// Stand-in for the picture picker's title bar style (TitleBarStyle): colours, text size and a flag.
package L1;

public final class a_2 {
    public int a, b, c, d;
    public boolean e;
}
