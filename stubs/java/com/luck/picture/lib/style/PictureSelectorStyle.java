// Stand-in for the picture picker's style (PictureSelectorStyle): album window, select bar and title bar styles.
package com.luck.picture.lib.style;

public final class PictureSelectorStyle {
    public AlbumWindowStyle albumWindowStyle;
    public SelectMainStyle selectMainStyle;
    public TitleBarStyle titleBarStyle;
}
