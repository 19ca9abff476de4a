package app.eventlog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ClickBinder {
    /**
     * The same UserConfigFragment may serve both buttons. Each setOnClickListener call replaces
     * that button's previous listener.
     */
    public static void bindClickListeners(FragmentActivity fragment, int leftButtonId, UserConfigFragment leftCallback, int rightButtonId, UserConfigFragment rightCallback) {
        View leftButton = fragment.findViewById(leftButtonId);
        leftButton.setOnClickListener(leftCallback);

        View rightButton = fragment.findViewById(rightButtonId);
        rightButton.setOnClickListener(rightCallback);
    }
}
