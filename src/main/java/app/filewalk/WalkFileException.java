/*
 * A filesystem exception that hands a file, a second file and a reason straight to Kotlin's
 * FileSystemException.
 */
package app.filewalk;

import java.io.File;

import kotlin.io.FileSystemException;

public final class WalkFileException extends FileSystemException {
    public WalkFileException(File file, File other, String reason) {
        super(file, other, reason);
    }
}
