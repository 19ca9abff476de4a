/*
 * A one-entry attribute id array for reading styled attributes.
 */
package app.res;

public final class Styleable {
    /** Index 0 is android:layout_gravity. */
    public static final int[] layoutParamsAttrs = {android.R.attr.layout_gravity};
}
