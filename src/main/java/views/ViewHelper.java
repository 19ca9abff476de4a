package views;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static final WeakHashMap<View, ViewAnimatorWrapper> viewAnimators = new WeakHashMap<>();
}
