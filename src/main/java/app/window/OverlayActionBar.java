/*
 * Declares an abstract action bar that takes visibility callbacks from ActionBarOverlayLayout and
 * keeps its hide offset, overlay and hidden flags, and a bar state.
 */
package app.window;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import app.bar.BarState;

public abstract class OverlayActionBar extends ActionBarLayout
    implements ActionBarOverlayLayout.ActionBarVisibilityCallback
{
    public int hideOffset;
    public boolean overlayMode;
    public boolean hidden;
    public BarState barState;

    public final void setOverlayMode(boolean overlay)
    {
        throw null;
    }
}
