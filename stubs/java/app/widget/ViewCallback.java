// Stand-in for the picture picker's view callback.
package app.widget;

public interface ViewCallback {
}
