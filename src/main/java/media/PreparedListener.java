package media;

import android.media.MediaPlayer;
import android.view.View;


import preview.PlayerStateListener;
import preview.PreviewAudioHolder;
import preview.VideoItemHolder;

/**
 * Behaviour depends on kind. 0 starts playback and switches every registered item view to the
 * player. Any other value syncs a single PreviewAudioHolder with the player's state.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final Object target;

    public PreparedListener(
            int kind,
            Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                MediaPlayer mediaPlayer = mp;
                mediaPlayer.start();
                MediaPlayerEngine holder = (MediaPlayerEngine) target;
                // The size is read on each pass over the copy-on-write list, so listeners added
                // during the loop are included.
                for (int i = 0; i < holder.listeners.size(); i++) {
                    VideoItemHolder holder2 = ((PlayerStateListener) holder.listeners.get(i)).holder;
                    holder2.playButton.setVisibility(View.GONE);
                    holder2.coverView.setVisibility(View.GONE);
                    holder2.loadingView.setVisibility(View.GONE);
                    holder2.playerView.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                MediaPlayer mediaPlayer = mp;
                PreviewAudioHolder videoHolder = (PreviewAudioHolder) target;
                // Progress updates start only if the player is already playing. Otherwise updates
                // are removed, the player is stopped and the holder returns to its default look.
                if (mediaPlayer.isPlaying()) {
                    videoHolder.seekBar.setMax(mediaPlayer.getDuration());
                    videoHolder.handler.post(videoHolder.progressUpdater);
                    videoHolder.handler.post(videoHolder.progressUpdater);
                    videoHolder.showPlayingState(true);
                    videoHolder.playButton.setImageResource(2131231058);
                } else {
                    videoHolder.handler.removeCallbacks(videoHolder.progressUpdater);
                    videoHolder.stopPlayer();
                    videoHolder.showDefaultState(true);
                }
                return;
            }
        }
    }
}
