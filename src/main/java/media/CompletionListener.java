package media;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;


import preview.PlayerStateListener;

import surface.SurfaceHost;

/**
 * When playback ends, resets the player and returns every listener's item view to idle.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerEngine owner;
    public final SurfaceHost surfaceView;

    public CompletionListener(MediaPlayerEngine adapter, SurfaceHost view) {
        this.owner = adapter;
        this.surfaceView = view;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.reset();
        for (int i = 0; i < owner.listeners.size(); i++) {
            ((PlayerStateListener) owner.listeners.get(i)).holder.resetToIdle();
        }
        SurfaceHost myTxt = surfaceView;
        // The surface ends in TRANSPARENT format. Setting OPAQUE first forces a format change even
        // if it was already transparent.
        myTxt.videoSurface.getHolder().setFormat(PixelFormat.OPAQUE);
        myTxt.videoSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
