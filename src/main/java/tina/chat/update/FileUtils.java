/*
 * File helpers for an update package: unpack a zip into a directory, delete a directory tree and
 * copy a tree, all streaming through one 8 KB copy loop.
 */
package tina.chat.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 更新包文件工具：解压、删除、复制目录
 */
final class FileUtils {

    private FileUtils() {
    }

    /**
     * 解压zip到目标目录；任何条目落在目标目录之外时拒绝并返回false
     */
    static boolean extractZip(File zipFile, File destDir) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        // The trailing separator makes the prefix test exact: without it /data/app would also
        // match /data/app2/x.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry name such as ../x resolves outside destDir and stops the unpack with
                // false; entries written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are created for files too, since an archive need not list directory
                    // entries before their files.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zis, os);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Depth first, so each directory is empty before its own delete; listFiles is null for a plain
     * file, which is then just deleted. Failed deletes are ignored.
     */
    static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        dir.delete();
    }

    static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyDirectory(child, new File(dst, child.getName()));
                }
            }
        } else {
            // An existing file at dst is overwritten.
            try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
                copy(is, os);
            }
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
    }
}
