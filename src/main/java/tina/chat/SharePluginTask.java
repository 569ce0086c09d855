/*
 * Carries every argument of one share step into a Runnable so it can run on a background thread;
 * run hands them unchanged to SharePlugin.runShareStep.
 */
package tina.chat;

import android.content.Context;
import android.net.Uri;

import com.getcapacitor.PluginCall;

import java.io.File;

/**
 * Background step of SharePlugin.share: downloads or checks the image, then launches the target
 * app on the UI thread through SharePlugin.runShareStep.
 */
public final class SharePluginTask implements Runnable {
    private final SharePlugin plugin;
    private final boolean hasImage;
    private final String imageUri;
    /**
     * The File and Uri arrays are held by reference, not copied, so values written into them
     * during runShareStep are visible to any other holder of the same arrays.
     */
    private final File[] imageCacheFile;
    private final Context appContext;
    private final PluginCall call;
    private final Uri[] targetImageUri;
    private final String shareType;
    private final String installUrl;
    private final String title;
    private final String finalText;
    private final boolean hasText;

    public SharePluginTask(SharePlugin plugin, boolean hasImage, String imageUri, File[] imageCacheFile, Context appContext, PluginCall call, Uri[] targetImageUri, String shareType, String installUrl, String title, String finalText, boolean hasText) {
        this.plugin = plugin;
        this.hasImage = hasImage;
        this.imageUri = imageUri;
        this.imageCacheFile = imageCacheFile;
        this.appContext = appContext;
        this.call = call;
        this.targetImageUri = targetImageUri;
        this.shareType = shareType;
        this.installUrl = installUrl;
        this.title = title;
        this.finalText = finalText;
        this.hasText = hasText;
    }

    @Override
    public void run() {
        // Argument order must match runShareStep's parameter list; several are Strings or
        // booleans, so a swap would still compile.
        SharePlugin.runShareStep(plugin, hasImage, imageUri, imageCacheFile, appContext, call, targetImageUri, shareType, installUrl, title, finalText, hasText);
    }
}
