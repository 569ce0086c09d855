/*
 * Two constants, SKIP and TERMINATE, used to signal a walk.
 */
package app.filewalk;

public enum WalkSignal {
    SKIP,
    TERMINATE
}
