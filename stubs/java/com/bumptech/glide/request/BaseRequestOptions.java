// Stand-in for Glide's request options (BaseRequestOptions): override size, decode class and transformations.
package com.bumptech.glide.request;

import com.bumptech.glide.load.Transformation;

public class BaseRequestOptions {
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public Class<?> decodeClass;
    public Transformation transformation;

    public BaseRequestOptions decodeAs(Class<?> type) {
        decodeClass = type;
        return this;
    }

    public BaseRequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** The stand-in never animates, so nothing changes. */
    public BaseRequestOptions dontAnimate() {
        return this;
    }

    public BaseRequestOptions transform(Transformation transformation, boolean required) {
        this.transformation = transformation;
        return this;
    }

    public BaseRequestOptions optionalTransform(Transformation transformation) {
        return transform(transformation, false);
    }

    /** Takes the other options' set values. */
    public BaseRequestOptions apply(BaseRequestOptions other) {
        if (other.overrideWidth != -1) override(other.overrideWidth, other.overrideHeight);
        if (other.decodeClass != null) decodeClass = other.decodeClass;
        if (other.transformation != null) transformation = other.transformation;
        return this;
    }
}
