// Stand-in for the picture picker's video preview holder.
package viewholder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

public class VideoHolder {
    public MediaPlayer player;
    public TextView timeView;
    public SeekBar seekBar;
    public Handler handler;
}
