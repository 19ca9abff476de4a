package app.eventlog;

import android.content.DialogInterface;

/**
 * Dialog button listener that runs the host's action and dismisses the dialog.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final EventFormFragment dialogHost;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The host's event is saved before the dialog closes.
        dialogHost.saveEvent();
        dialog.dismiss();
    }

    public ConfirmClickListener(EventFormFragment eventFormFragment) {
        dialogHost = eventFormFragment;
    }
}
