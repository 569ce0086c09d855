// Stand-in for material's R.styleable.MaterialTextAppearance.
package styles;

public final class Styleables {
    public static final int[] TEXT_APPEARANCE = {android.R.attr.textAppearance, android.R.attr.lineHeight, android.R.attr.lineHeight};
}
