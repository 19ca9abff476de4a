/*
 * Confirms a settings reset: it clears every stored preference, reports whether the commit
 * succeeded, reloads defaults from the three settings XML files and finishes the settings screen
 * with result 12.
 */
package app.eventlog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.SettingsActivity;

public class ResetPreferencesListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settingsActivity;

    public ResetPreferencesListener(SettingsActivity callingActivity) {
        settingsActivity = callingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor ed = settingsActivity.prefs.edit();
        ed.clear();
        Log.d("SettingsActivity", "clearPreferences()");

        Toast.makeText(settingsActivity,
                ed.commit() ? settingsActivity.getResources().getString(R.string.settings_resetted)
                        : settingsActivity.getResources().getString(R.string.settings_not_resetted),
                Toast.LENGTH_SHORT).show();

        // Runs after the clear is committed, so the defaults fill the emptied store; readAgain
        // true applies them even if defaults were loaded before.
        PreferenceManager.setDefaultValues(settingsActivity, R.xml.settings_display, true);
        PreferenceManager.setDefaultValues(settingsActivity, R.xml.settings_general, true);
        PreferenceManager.setDefaultValues(settingsActivity, R.xml.settings_other, true);
        settingsActivity.finishWithResult(12);
    }
}
