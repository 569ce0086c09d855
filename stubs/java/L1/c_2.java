// Stand-in for the picture picker's select bar style (SelectMainStyle): flags, drawables, colours and sizes.
package L1;

public final class c_2 {
    public boolean a, b, c, i;
    public int d, e, f, g, h, j, k, l, m, n, o, p;
}
