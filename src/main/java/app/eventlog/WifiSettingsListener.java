/*
 * Dialog click handler that opens the system Wi-Fi settings screen through the stored activity;
 * which button was clicked is ignored.
 */
package app.eventlog;

import android.content.DialogInterface;
import android.content.Intent;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class WifiSettingsListener implements DialogInterface.OnClickListener
{
    public final RoInMainSwipeTitleActivity activity;

    public WifiSettingsListener(final RoInMainSwipeTitleActivity mainActivity )
    {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }
}
