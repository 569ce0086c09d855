// Stand-in for the picture picker's album window style (AlbumWindowStyle).
package L1;

public final class d {
    /** Background drawable. */
    public int a;
    public boolean b;

    public d(int background) {
        this.a = background;
    }
}
