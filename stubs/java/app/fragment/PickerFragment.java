// Stand-in for the picture picker's base fragment.
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.media.MediaItem;
import app.picker.SelectorConfig;

public abstract class PickerFragment {
    public SelectorConfig config = new SelectorConfig();

    public abstract MediaItem buildMedia(String path);

    public abstract int confirmSelect(MediaItem media, boolean fromCamera);

    public abstract void dispatchResult();

    public abstract void onCancel();

    public abstract void onBeforeCamera();

    public abstract Activity getActivity();

    public abstract Context getAppContext();

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void handlePermissionDenied(String[] permissions);
}
