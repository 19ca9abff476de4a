/*
 * Finishes the given activity when the dialog is cancelled, for example with the back key, instead
 * of through a button.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
