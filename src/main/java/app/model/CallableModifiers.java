/*
 * Extends Kotlin's callable reflection with flags for the external, infix, inline, operator and
 * suspend modifiers.
 */
package app.model;

public interface CallableModifiers extends kotlin.reflect.KCallable, kotlin.jvm.internal.FunctionBase {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
