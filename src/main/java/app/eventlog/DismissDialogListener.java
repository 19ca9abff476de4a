/*
 * Dialog button handler that closes the clicked dialog and does nothing else, whichever button
 * index it receives.
 */
package app.eventlog;

import android.content.DialogInterface;

import com.obtabex.roadinventory.SettingsActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(SettingsActivity callingActivity) { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
