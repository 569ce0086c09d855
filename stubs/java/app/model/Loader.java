// Stand-in for Glide's ModelLoader.
package app.model;

public interface Loader {
}
