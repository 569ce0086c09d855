// Stand-in for the picture picker's bottom bar style (BottomNavBarStyle): the preview bar's colours, text size and a flag.
package com.luck.picture.lib.style;

public final class BottomNavBarStyle {
    public int bottomPreviewNavBarBackgroundColor, bottomPreviewNormalTextSize, bottomPreviewNormalTextColor, bottomPreviewSelectTextColor;
    public boolean isCompleteCountTips;
}
