/*
 * Dialog click handler that opens the system location settings screen from the given activity
 * through the LOCATION_SOURCE_SETTINGS intent action, whichever button was pressed.
 */
package app.eventlog;

import android.content.DialogInterface;
import android.content.Intent;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final RoInMainSwipeTitleActivity activity;

    public LocationSettingsListener(RoInMainSwipeTitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
