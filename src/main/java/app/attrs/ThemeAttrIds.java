/*
 * Holds two fixed integer tables, themeAttrs with seven entries and colorAttrs with two, each
 * filled once when the class loads.
 */
package app.attrs;

public final class ThemeAttrIds {
    public static final int[] themeAttrs;
    public static final int[] colorAttrs;

    static {
        themeAttrs = new int[]{
                16842931, 2130969060, 2130969061, 2130969062,
                2130969111, 2130969121, 2130969122
        };

        colorAttrs = new int[]{
                2130969051, 2130969376
        };
    }
}
