package shape;

import android.graphics.drawable.Drawable;

import elevation.ElevationOverlay;

/** A shape background whose look depends on its elevation and that of its parents. */
public abstract class ElevationShapeDrawable extends Drawable {
    public static class DrawableState {
        public float elevation;
        public ElevationOverlay overlay;
        public float parentElevation;
    }

    public DrawableState state = new DrawableState();

    /** Redraws with the elevations now in state. */
    public void refreshElevation() {
        invalidateSelf();
    }
}
