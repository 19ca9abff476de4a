/*
 * Handles the PIN dialog's confirm button. A match against a fixed PIN turns the developer-mode
 * preference on, any other entry turns it off, and the settings screen then finishes with result
 * 12.
 */
package app.eventlog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.SettingsActivity;

public class PinDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settingsActivity;
    public final EditText pinInput;

    public PinDialogClickListener(SettingsActivity callingActivity, EditText input) {
        settingsActivity = callingActivity;
        pinInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pin = pinInput.getText().toString();
        Log.d("SettingsActivity", "Pin value entered");

        SharedPreferences.Editor ed = settingsActivity.prefs.edit();
        String devPref = settingsActivity.getResources().getString(R.string.pref_admin_developer_mode);

        String adminModeMsg;
        if (pin.equals("112")) {
            ed.putBoolean(devPref, true);
            adminModeMsg = "Admin Mode Enabled!";
        } else {
            ed.putBoolean(devPref, false);
            adminModeMsg = "Admin Mode Disabled!";
        }
        Toast.makeText(settingsActivity, adminModeMsg, Toast.LENGTH_SHORT).show();
        // commit runs as an argument of this log call, so removing the log would drop the
        // preference write; the toast above is shown whether or not the write succeeds.
        Log.d("SettingsActivity",
                ed.commit() ? devPref+" changed!" : devPref+" NOT changed!"
        );
        settingsActivity.finishWithResult(12);
    }
}
