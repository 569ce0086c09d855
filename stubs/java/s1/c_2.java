// Stand-in for the image compressor's builder (Luban.Builder): the context and the list of images to compress.
package s1;

public final class c_2 {
    public final int kind;
    public final boolean flag;
    /** The context (a Context). */
    public Object b_3;
    /** The input stream providers (an ArrayList of r3.b). */
    public Object c;

    public c_2(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
