package app.util;

import java.io.File;
import java.io.FileFilter;

public final class CpuFileFilter implements FileFilter {
    /**
     * The only constructor sets 1, so accept never takes the case-0 branch.
     */
    public final int mode;

    public CpuFileFilter() {
        mode = 1;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                // accepts names made of "cpu" followed only by digits
                String name = file.getName();
                // A bare "cpu" is also accepted, because the digit loop never runs.
                boolean zStartsWith = name.startsWith("cpu");
                if (zStartsWith) {
                    for (int i2 = 3; i2 < name.length(); i2++) {
                        if (name.charAt(i2) < '0' || name.charAt(i2) > '9') {
                            return z;
                        }
                    }
                    z = true;
                }
                return z;
            default:
                // Accepts every entry that is not a directory.
                return !file.isDirectory();
        }
    }
}
