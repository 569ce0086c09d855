// Stand-in for the picture picker's PreviewAudioHolder.
package preview;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;

public class PreviewAudioHolder {
    public SeekBar seekBar;
    public Handler handler;
    public Runnable progressUpdater;
    public ImageView playButton;
    public boolean playing;

    public void stopPlayer() {
        playing = false;
    }

    public void showDefaultState(boolean reset) {
        playing = false;
    }

    public void showPlayingState(boolean playing) {
        this.playing = playing;
    }
}
