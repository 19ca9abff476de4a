/*
 * Declares an abstract window delegate that serves as a menu builder callback and a layout
 * inflater factory. It holds the window, an action bar context view, and a popup for action mode
 * together with a runnable that shows it.
 */
package app.window;

import android.view.LayoutInflater;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ActionBarContextView;

public abstract class WindowDelegate extends BaseWindowDelegate
    implements androidx.appcompat.view.menu.MenuBuilder.Callback, LayoutInflater.Factory2
{
    // Holds the menu of a panel
    public static final class MenuHolder {
        public androidx.appcompat.view.menu.MenuBuilder menu;
    }

    public PopupWindow actionModePopup;

    public Runnable showActionModePopup;

    public ActionBarContextView actionBarView;
    public Window window;

    public void setupWindowDecor()
    {
        throw null;
    }

    public MenuHolder getPanel(int i)
    {
        throw null;
    }

}
