// Stand-in for the picture picker's album window style (AlbumWindowStyle).
package com.luck.picture.lib.style;

public final class AlbumWindowStyle {
    /** Background drawable. */
    public int background;
    public boolean b;

    public AlbumWindowStyle(int background) {
        this.background = background;
    }
}
