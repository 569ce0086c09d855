package media;

import android.media.MediaPlayer;


import preview.PlayerStateListener;
import preview.PreviewAudioHolder;

/**
 * Both kinds return false, so MediaPlayer treats the error as unhandled and then calls its
 * completion listener as well.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public ErrorListener(
            int kind,
            Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0: {
                // Kind 0 resets every registered item view. Any other kind stops and resets the
                // single PreviewAudioHolder in target.
                MediaPlayerEngine holder = (MediaPlayerEngine) target;
                int i = 0;
                while (i < holder.listeners.size()) {
                    ((PlayerStateListener) holder.listeners.get(i)).holder.resetToIdle();
                    i++;
                }
                return false;
            }
            default: {
                PreviewAudioHolder videoHolder = (PreviewAudioHolder) target;
                videoHolder.stopPlayer();
                videoHolder.showDefaultState(true);
                return false;
            }
        }
    }
}
