package app.dialogs;

/**
 * Implemented by an activity that wants to act at once when the EULA is accepted.
 */
public interface EulaAcceptedCallback {
    void onEulaAccepted();
}
