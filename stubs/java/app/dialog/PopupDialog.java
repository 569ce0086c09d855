// Stand-in for the picture picker's popup dialog.
package app.dialog;

import app.theme.DialogHost;

public class PopupDialog {
    public DialogHost host;
}
