// Stand-in for the picture picker's selection config (SelectorConfig): what the picker may pick and how results are compressed.
package z1;

public final class a_2 {
    /** Image engine for the picker's own grid; the system picker draws its own. */
    public tina.chat.GlideEngine a0;
    /** Selection mode: 1 single, 2 multiple. */
    public int g = 1;
    /** Most images to pick. */
    public int h = 9;
    public L1.b Z;
    /** Compress engine run on the picked images before the result is delivered. */
    public C1.a_2 b0;
    /** Show the camera entry. */
    public boolean S;
    /** Allow preview. */
    public boolean o;
}
