// Stand-in for the picture picker's image engine from API 34.
package compat;

import app.engine.ImageEngine;

public final class ModernImageEngine implements ImageEngine {
}
