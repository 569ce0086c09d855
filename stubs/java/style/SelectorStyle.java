// Stand-in for the picture picker's PictureSelectorStyle.
package style;

public class SelectorStyle {
}
