// Stand-in for Glide's ModelLoaderFactory.
package app.codec;

public interface ModelFactory {
}
