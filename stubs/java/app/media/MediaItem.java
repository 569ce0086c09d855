// Stand-in for the picture picker's LocalMedia.
package app.media;

public class MediaItem {
    public String path;
    public String realPath;
}
