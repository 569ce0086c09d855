// Stand-in for the picture picker's dialog.
package app.theme;

public interface DialogHost {
    void dismiss();
}
