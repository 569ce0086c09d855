/*
 * Four visibility levels; ordinal() and compareTo follow the declared order from PUBLIC to
 * PRIVATE.
 */
package app.model;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
