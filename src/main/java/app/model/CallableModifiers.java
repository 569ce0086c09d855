package app.model;

/**
 * Modifier flags for a callable, each reported as a single boolean.
 */
public interface CallableModifiers extends CallableMember, functions.FunctionBase {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
