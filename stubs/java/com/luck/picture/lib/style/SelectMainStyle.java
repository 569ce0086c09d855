// Stand-in for the picture picker's select bar style (SelectMainStyle): flags, drawables, colours and sizes.
package com.luck.picture.lib.style;

public final class SelectMainStyle {
    public boolean a, b, c, i;
    public int d, e, f, g, h, j, k, l, m, n, o, p;
}
