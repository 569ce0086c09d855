// Stand-in for the picture picker's select bar style (SelectMainStyle): flags, drawables, colours and sizes.
package com.luck.picture.lib.style;

public final class SelectMainStyle {
    public boolean isCompleteSelectRelativeTop, isPreviewSelectRelativeBottom, isPreviewDisplaySelectGallery, isSelectNumberStyle;
    public int previewSelectMarginRight, previewSelectTextSize, previewSelectTextColor, selectBackground, previewSelectBackground, mainListBackgroundColor, selectNormalTextColor, selectNormalBackgroundResources, selectTextColor, selectBackgroundResources, adapterPreviewGalleryBackgroundResource, adapterPreviewGalleryItemSize;
}
