// Stand-in for the picture picker's player state listener.
package preview;

public class PlayerStateListener {
    public VideoItemHolder holder;
}
