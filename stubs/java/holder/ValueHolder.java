// Stand-in for a one-value holder (Kotlin's Ref.ObjectRef as the picker uses it).
package holder;

public class ValueHolder {
    public Object value;
}
