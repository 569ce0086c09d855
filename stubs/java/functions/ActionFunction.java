// Stand-in for the Capacitor Filesystem plugin's suspend action.
package functions;

public interface ActionFunction {
    Object invoke(Object scope);
}
