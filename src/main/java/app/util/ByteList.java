/*
 * An ArrayList subtype that adds no behavior of its own.
 */
package app.util;

import java.util.ArrayList;

public final class ByteList extends ArrayList {}
