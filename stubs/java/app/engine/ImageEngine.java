// Stand-in for the picture picker's image engine.
package app.engine;

public interface ImageEngine {
}
