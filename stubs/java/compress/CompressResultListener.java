// Stand-in for the picture picker's OnKeyValueResultCallbackListener.
package compress;

public interface CompressResultListener {
    void onCallback(String source, String compressed);
}
