// Stand-in for the image compressor's file providers: an image given as a path (kind 1) or as a File (kind 0).
package top.zibin.luban;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileStreamProvider extends InputStreamProvider {
    private final String path;
    public final int kind;

    public FileStreamProvider(String path, int index, int kind) {
        super(index);
        this.path = path;
        this.kind = kind;
    }

    public FileStreamProvider(File file, int index, int kind) {
        this(file.getAbsolutePath(), index, kind);
    }

    @Override
    protected InputStream openStream() throws IOException {
        return new FileInputStream(path);
    }

    @Override
    public String getPath() {
        return path;
    }
}
