/*
 * Dialog click handler that cancels the dialog, which also fires its cancel listener; the activity
 * passed to the constructor is unused.
 */
package app.eventlog;

import android.content.DialogInterface;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class CancelOnClickListener implements DialogInterface.OnClickListener
{
    public CancelOnClickListener(final RoInMainSwipeTitleActivity mainActivity)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
