/*
 * Click handler for an agreement dialog. It stores the boolean "eula.accepted" in the given
 * preferences, written synchronously by commit, and then notifies the activity only if it
 * implements EulaAcceptedCallback.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class EulaAcceptListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final Activity activity;

    public EulaAcceptListener(SharedPreferences preferences, Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preferences.edit().putBoolean("eula.accepted", true).commit();
        if (activity instanceof EulaAcceptedCallback) {
            ((EulaAcceptedCallback) activity).onEulaAccepted();
        }
    }
}
