package app.eventlog;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses the dialog.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * The fragment argument is ignored. No reference to it is kept.
     */
    public DismissClickListener(EventFormFragment eventFormFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss the MessageBox.
        dialog.dismiss();
    }
}
