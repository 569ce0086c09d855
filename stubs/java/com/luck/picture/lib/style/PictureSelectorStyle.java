// Stand-in for the picture picker's style (PictureSelectorStyle): title bar, select bar and bottom bar styles.
package com.luck.picture.lib.style;

public final class PictureSelectorStyle {
    public TitleBarStyle titleBarStyle;
    public SelectMainStyle selectMainStyle;
    public BottomNavBarStyle bottomBarStyle;
}
