/*
 * Dialog click handler that dismisses the dialog without raising a cancel event; the activity
 * given to the constructor is not stored.
 */
package app.eventlog;

import android.content.DialogInterface;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class DismissOnClickListener implements DialogInterface.OnClickListener
{
    public DismissOnClickListener(final RoInMainSwipeTitleActivity mainActivity)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
