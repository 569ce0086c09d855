// Stand-in for the picture picker's key/value result listener (source path -> compressed path).
package F1;

public interface b {
    void g(String source, String compressedPath);
}
