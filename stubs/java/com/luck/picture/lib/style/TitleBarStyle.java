// Stand-in for the picture picker's title bar style (TitleBarStyle): the album title's background and a flag.
package com.luck.picture.lib.style;

public final class TitleBarStyle {
    /** Background drawable of the album title. */
    public int titleAlbumBackgroundResource;
    public boolean b;

    public TitleBarStyle(int titleAlbumBackgroundResource) {
        this.titleAlbumBackgroundResource = titleAlbumBackgroundResource;
    }
}
