package app.window;

import android.view.LayoutInflater;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.widget.s_2;

/**
 * As a LayoutInflater.Factory2 this delegate can be given the views to create during layout
 * inflation.
 */
public class WindowDelegate extends BaseWindowDelegate
    implements androidx.appcompat.view.menu.d_2.a_2, LayoutInflater.Factory2
{
    // Holds the menu of a panel
    public static final class MenuHolder {
        public androidx.appcompat.view.menu.d_2 menu;
    }

    public PopupWindow actionModePopup;

    public Runnable showActionModePopup;

    public s_2 actionBarView;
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
