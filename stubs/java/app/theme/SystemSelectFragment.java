// Stand-in for the picture picker's system-gallery fragment.
package app.theme;

public abstract class SystemSelectFragment extends app.fragment.PickerFragment {
}
