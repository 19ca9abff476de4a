/*
 * Sets the selected state of a button and of a second view found by id in the activity, so that id
 * must exist in the current layout.
 */
package app.eventlog;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

public final class ButtonSelector {
    public static void applySelection(Button selectedButton, boolean selectedState, FragmentActivity activity, int otherButtonId, boolean otherState) {
        selectedButton.setSelected(selectedState);
        View otherButton = activity.findViewById(otherButtonId);
        otherButton.setSelected(otherState);
    }
}
