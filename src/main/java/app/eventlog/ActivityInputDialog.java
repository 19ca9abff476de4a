/*
 * Concrete input dialog that keeps the main activity, so the base builder's click handler can pass
 * it and the typed text to setupSampling.
 */
package app.eventlog;

import android.content.Context;

import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

public class ActivityInputDialog extends InputDialogBuilder
{
    public final RoInMainSwipeTitleActivity activity;

    public ActivityInputDialog(final RoInMainSwipeTitleActivity mainActivity, Context context, int title, int message)
    {
        super(context, title, message);
        this.activity = mainActivity;
    }

}
