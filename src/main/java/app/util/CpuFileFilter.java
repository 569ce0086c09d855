/*
 * Accepts files according to mode: mode 0 accepts names of "cpu" plus digits, and any other mode
 * accepts every non-directory. The only constructor sets mode to 1.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

public final class CpuFileFilter implements FileFilter {
    public final int mode;

    public CpuFileFilter() {
        mode = 1;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        boolean accepted = false;
        switch (this.mode) {
            case 0:
                // accepts names made of "cpu" followed only by digits
                String name = file.getName();
                if (name.startsWith("cpu")) {
                    // Starts just after the "cpu" prefix; a bare "cpu" also passes, because the
                    // loop never runs.
                    for (int i = 3; i < name.length(); i++) {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                            return accepted;
                        }
                    }
                    accepted = true;
                }
                return accepted;
            default:
                return !file.isDirectory();
        }
    }
}
