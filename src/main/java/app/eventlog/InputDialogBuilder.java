/*
 * Builds an alert dialog with a single text field and routes both of its buttons back into the
 * builder itself. OK passes the typed text to setupSampling and Cancel passes an empty string.
 * Both use the activity held by the ActivityInputDialog subclass, so the builder must be created
 * through that subclass.
 */
package app.eventlog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

/**
 * Base for an input dialog with a title, a message and a text field.
 * Handles its own button clicks.
 */
public abstract class InputDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener
{
    public final EditText input;

    public InputDialogBuilder(Context context, int title, int message)
    {
        super(context);
        setTitle(title);
        setMessage(message);
        setIcon(R.drawable.ic_launcher);
        input = new EditText(context);
        setView(input);

        setPositiveButton(R.string.ok, this);
        setNegativeButton(R.string.cancel, this);

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            String text = input.getText().toString();

            // The downcast requires this builder to be an ActivityInputDialog; any other subclass
            // throws ClassCastException here.
            RoInMainSwipeTitleActivity.setupSampling(((ActivityInputDialog) this).activity, text);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            // Cancel still starts sampling setup, only with an empty string in place of typed
            // text.
            RoInMainSwipeTitleActivity.setupSampling(((ActivityInputDialog) this).activity, "");
        }
        else
            {
            // Any other button code skips setupSampling and just closes the dialog.
            dialog.dismiss();
            return;
        }
        dialog.dismiss();
    }

}
