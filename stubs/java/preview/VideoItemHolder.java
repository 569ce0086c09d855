// Stand-in for the picture picker's PreviewVideoHolder.
package preview;

import android.view.View;

public class VideoItemHolder {
    public View playButton;
    public View coverView;
    public View loadingView;
    public View playerView;

    public void resetToIdle() {
        playButton.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
    }
}
