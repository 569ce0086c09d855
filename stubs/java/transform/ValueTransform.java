// Stand-in for kotlin's (Any?) -> CharSequence transform of joinTo.
package transform;

public interface ValueTransform {
    Object invoke(Object value);
}
