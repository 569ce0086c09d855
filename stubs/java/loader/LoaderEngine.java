// Stand-in for the picture picker's media loader engine.
package loader;

public interface LoaderEngine {
}
