/*
 * Dialog click handler that cancels the dialog whichever button was pressed; the activity passed
 * to its constructor is not kept.
 */
package app.eventlog;

import android.content.DialogInterface;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class ActivityCancelListener implements DialogInterface.OnClickListener
{

    public ActivityCancelListener(final RoInMainSwipeTitleActivity mainActivity){

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
