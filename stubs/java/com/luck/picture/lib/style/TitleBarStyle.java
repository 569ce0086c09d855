// Stand-in for the picture picker's title bar style (TitleBarStyle): colours, text size and a flag.
package com.luck.picture.lib.style;

public final class TitleBarStyle {
    public int a, b, c, d;
    public boolean e;
}
