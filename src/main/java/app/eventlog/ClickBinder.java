/*
 * Attaches UserConfigFragment click handlers to two views looked up by id in the activity. Both
 * ids must exist in the current layout, and one fragment may be passed for both.
 */
package app.eventlog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ClickBinder {
    public static void bindClickListeners(FragmentActivity activity, int leftButtonId, UserConfigFragment leftCallback, int rightButtonId, UserConfigFragment rightCallback) {
        View leftButton = activity.findViewById(leftButtonId);
        leftButton.setOnClickListener(leftCallback);

        View rightButton = activity.findViewById(rightButtonId);
        rightButton.setOnClickListener(rightCallback);
    }
}
