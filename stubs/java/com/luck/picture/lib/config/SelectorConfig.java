// Stand-in for the picture picker's selection config (SelectorConfig): what the picker may pick and how results are compressed.
package com.luck.picture.lib.config;

public final class SelectorConfig {
    /** Image engine for the picker's own grid; the system picker draws its own. */
    public tina.chat.GlideEngine imageEngine;
    /** Selection mode: 1 single, 2 multiple. */
    public int selectionMode = 1;
    /** Most images to pick. */
    public int maxSelectNum = 9;
    public com.luck.picture.lib.style.PictureSelectorStyle selectorStyle;
    /** Compress engine run on the picked images before the result is delivered. */
    public com.luck.picture.lib.engine.CompressFileEngine compressFileEngine;
    /** Show the camera entry. */
    public boolean isDisplayCamera;
    /** Allow preview. */
    public boolean isEnablePreviewImage;
}
