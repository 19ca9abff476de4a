/*
 * Holds the layout parameters for action bar children: margins plus a gravity taken from code,
 * from XML or from another parameters object. It also declares an abstract callback for state
 * changes, which is marked deprecated.
 */
package app.window;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import app.res.Styleable;

public abstract class ActionBarLayout
{
    public static class LayoutParams extends ViewGroup.MarginLayoutParams
    {
        /**
         * Stays 0 unless a constructor below sets it.
         */
        public int gravity = 0;
        
        public LayoutParams(int width, int height) {
            super(width, height);
            // Children built in code default to the start edge and are centered vertically.
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        
        public LayoutParams(Context context, AttributeSet attributeset) {
            super(context, attributeset);
            // Gravity is read from the first attribute of Styleable.layoutParamsAttrs and is 0
            // when absent; the TypedArray is recycled once the value is read.
            TypedArray typedarray = context.obtainStyledAttributes(attributeset, Styleable.layoutParamsAttrs);
            gravity = typedarray.getInt(0, 0);
            typedarray.recycle();
        }
        
        /**
         * Parameters copied from a plain ViewGroup type keep gravity 0.
         */
        public LayoutParams(android.view.ViewGroup.LayoutParams layoutparams) {
            super(layoutparams);
        }
        
        /**
         * Copies the gravity as well as the margins and size.
         */
        public LayoutParams(LayoutParams layoutparams) {
            super(layoutparams);
            gravity = layoutparams.gravity;
        }
    }

    @Deprecated
    public static abstract class ActionCallback
    {

        public abstract void onStateChanged();
    }

}
