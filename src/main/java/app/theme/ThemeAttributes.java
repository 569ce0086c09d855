/*
 * Holds two constant arrays of integer theme attribute resource IDs: one group of three, one
 * single.
 */
package app.theme;

/**
 * 主题属性资源 ID 数组
 */
public abstract class ThemeAttributes {

    public static final int[] attrIdGroup = new int[]{
            2130969491,
            2130969492,
            2130969493,
    };

    public static final int[] attrIdSingle = new int[]{
            2130969623,
    };
}
