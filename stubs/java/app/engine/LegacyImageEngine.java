// Stand-in for the picture picker's image engine before API 34.
package app.engine;

public final class LegacyImageEngine implements ImageEngine {
}
