// Stand-in for Glide's request options (BaseRequestOptions): override size, decode class and transformations.
package E;

import n.n_2;

public class a_2 {
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public Class<?> decodeClass;
    public n_2 transformation;

    public a_2 decodeAs(Class<?> type) {
        decodeClass = type;
        return this;
    }

    /** override(width, height). */
    public a_2 h(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** dontAnimate(): the stand-in never animates, so nothing changes. */
    public a_2 m() {
        return this;
    }

    /** transform(transformation, required). */
    public a_2 p(n_2 transformation, boolean required) {
        this.transformation = transformation;
        return this;
    }

    /** optionalTransform(transformation). */
    public a_2 q(n_2 transformation) {
        return p(transformation, false);
    }

    /** apply(other): takes the other options' set values. */
    public a_2 apply(a_2 other) {
        if (other.overrideWidth != -1) h(other.overrideWidth, other.overrideHeight);
        if (other.decodeClass != null) decodeClass = other.decodeClass;
        if (other.transformation != null) transformation = other.transformation;
        return this;
    }
}
