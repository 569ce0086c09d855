/*
 * A value that pairs a root File with a segment list, and builds equality, hashing and text from
 * both fields. For example, hashCode is segments.hashCode() + 31 * root.hashCode(). If either
 * field is null, hashCode throws NullPointerException.
 */
package app.filewalk;

import java.io.File;
import java.util.List;

public final class FilePathComponents {
    public final File root;

    public final Object segments;

    public FilePathComponents(File root, List segments) {
        this.root = root;
        this.segments = segments;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilePathComponents)) return false;

        FilePathComponents other = (FilePathComponents) o;

        if (!root.equals(other.root)) return false;
        if (!segments.equals(other.segments)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return segments.hashCode() + root.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "FilePathComponents(root=" + root + ", segments=" + segments + ")";
    }
}
