// Stand-in for the app-update plugin's failure listener (the call it answers).
package update;

public final class UpdateFailureListener {
    public Object request;
}
