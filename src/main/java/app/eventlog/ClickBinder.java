package app.eventlog;

import android.view.View;

import androidx.fragment.app.f_2;

public final class ClickBinder {
    /**
     * The same UserConfigFragment may serve both buttons. Each setOnClickListener call replaces
     * that button's previous listener.
     */
    public static void bindClickListeners(f_2 fragment, int leftButtonId, UserConfigFragment leftCallback, int rightButtonId, UserConfigFragment rightCallback) {
        View leftButton = fragment.findViewById(leftButtonId);
        leftButton.setOnClickListener(leftCallback);

        View rightButton = fragment.findViewById(rightButtonId);
        rightButton.setOnClickListener(rightCallback);
    }
}
