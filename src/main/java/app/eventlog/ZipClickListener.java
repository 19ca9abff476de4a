/*
 * On confirmation, shows a toast and an indeterminate progress dialog that is stored on the
 * activity. It then starts a ZipTask whose completion message goes to the activity's
 * zipFinishedHandler.
 */
package app.eventlog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class ZipClickListener implements DialogInterface.OnClickListener
{
    public final RoInMainSwipeTitleActivity activity;

    public ZipClickListener(final RoInMainSwipeTitleActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(
                R.string.dialog_toast_zip), Toast.LENGTH_SHORT).show();

        activity.progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.dialog_progress), true);

        // The ZipTask constructor starts its own thread, so no reference to the task needs to be
        // kept.
        new ZipTask(activity.zipFinishedHandler);

    }
}
