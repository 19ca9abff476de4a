package app.eventlog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the form's first, mandatory field: each change lets the fragment update its save state.
 */
public class FieldTextWatcher implements TextWatcher {
    public final EventFormFragment fragment;

    public FieldTextWatcher(EventFormFragment eventFormFragment) {
        fragment = eventFormFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updateSaveState();
    }
}
