/*
 * Static helpers for views that have shape-drawable backgrounds, and for colors and animations.
 * The two elevation helpers write into an ElevationShapeDrawable's state and call refreshElevation
 * only when the stored value changes. The other helpers are calculations or lookups that keep no
 * state.
 */
package app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import corner.CornerStyle;
import elevation.ElevationOverlay;
import shape.CutCorner;
import shape.ElevationShapeDrawable;
import shape.RoundCorner;
import themeattr.AttributeResolver;

import java.util.List;

public class ViewUtils {

    /**
     * Style 1 gives a cut corner, and 0 or any other value, including a negative one, gives a
     * rounded corner.
     */
    public static CornerStyle createBehavior(int style) {
        if (style == 0) {
            return new RoundCorner();
        } else if (style == 1) {
            return new CutCorner();
        } else {
            return new RoundCorner();
        }
    }

    /**
     * Passes the view's canonical class name to resolveRequired together with baseColor. For an
     * anonymous or local class that name is null.
     */
    public static int resolveViewColor(View view, int baseColor) {
        String className = view.getClass().getCanonicalName();
        return AttributeResolver.resolveRequired(view.getContext(), baseColor, className);
    }

    /**
     * Scales the overlay's own alpha by alpha and then draws the overlay over the background. For
     * example, overlay alpha 200 with alpha 0.5 gives 100, so about 39% of the overlay shows
     * through.
     */
    public static int blendColorWithAlpha(int backgroundColor, int overlayColor, float alpha) {
        int overlayAlpha = Math.round(Color.alpha(overlayColor) * alpha);
        overlayColor = ColorUtils.setAlphaComponent(overlayColor, overlayAlpha);
        return ColorUtils.compositeColors(overlayColor, backgroundColor);
    }

    public static void setElevation(View view, float elevation) {
        Drawable background = view.getBackground();
        if (background instanceof ElevationShapeDrawable) {
            ElevationShapeDrawable materialDrawable = (ElevationShapeDrawable) background;
            ElevationShapeDrawable.DrawableState state = materialDrawable.state;
            if (state.elevation != elevation) {
                state.elevation = elevation;
                materialDrawable.refreshElevation();
            }
        }
    }

    /**
     * Adds up getElevation of each ancestor that is a View and stops at the first parent that
     * isn't one. Nothing happens unless the overlay exists and is enabled. For example, parents at
     * 2 and 4 give 6, which is stored and refreshed only if it differs from the last stored value.
     */
    public static void updateElevation(View view, ElevationShapeDrawable materialDrawable) {
        float totalElevation = 0.0f;
        ElevationOverlay roundedOverlay = materialDrawable.state.overlay;
        boolean hasRoundedOverlay = roundedOverlay != null && roundedOverlay.enabled;
        if (hasRoundedOverlay) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                View parentView = (View) parent;
                totalElevation += parentView.getElevation();
                parent = parent.getParent();
            }
            ElevationShapeDrawable.DrawableState state = materialDrawable.state;
            if (state.parentElevation != totalElevation) {
                state.parentElevation = totalElevation;
                materialDrawable.refreshElevation();
            }
        }
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Returns the raw data field of the resolved value, or defaultValue when resolve returns null.
     */
    public static int resolveAttrData(Context context, int attrRes, int defaultValue) {
        TypedValue typedValue = AttributeResolver.resolve(context, attrRes);
        return typedValue != null ? typedValue.data : defaultValue;
    }

    /**
     * Checks only direct children and returns the first TextView whose text matches by content, or
     * null if none matches.
     */
    public static TextView findTextViewWithText(Toolbar toolbar, CharSequence text) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (TextUtils.equals(textView.getText(), text)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * An amount of 0 gives start and 1 gives end, and amounts outside that range extrapolate;
     * lerp(10, 20, 0.25) is 12.5.
     */
    public static float lerp(float start, float end, float amount) {
        return (1.0f - amount) * start + amount * end;
    }

    /**
     * Adds an animator that does nothing for as long as the member that ends last, measured as
     * start delay plus duration, so the set runs at least that long. Members at delay 100 with
     * duration 200 and delay 0 with duration 250 give 300. The caller's own list gains this
     * padding at index 0 and must allow adding.
     */
    public static void playAllWithPadding(AnimatorSet animatorSet, List<Animator> animators) {
        long totalDuration = 0L;
        int count = animators.size();
        for (int i = 0; i < count; i++) {
            Animator anim = animators.get(i);
            long startDelay = anim.getStartDelay();
            long duration = anim.getDuration();
            totalDuration = Math.max(totalDuration, startDelay + duration);
        }
        Animator padding = ValueAnimator.ofInt(0, 0);
        padding.setDuration(totalDuration);
        animators.add(0, padding);
        animatorSet.playTogether(animators);
    }
}
