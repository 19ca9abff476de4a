/*
 * Chooses the preference XML from the "settings" argument, which must be one of three known names,
 * and adds it to this fragment. Any other name returns early and leaves the screen empty.
 */
package com.obtabex.roadinventory;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the preference screen named by the "settings" argument.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String settings = getArguments().getString("settings");
        int resource = -1;
        if (settings.equals("settings_general")) {
        	resource = R.xml.settings_general;
        } else if (settings.equals("settings_display")) {
        	resource = R.xml.settings_display;
        } else if (settings.equals("settings_other") ) {
        	resource = R.xml.settings_other;
        } else {
        	return;
        }

        addPreferencesFromResource(resource);
    }
}
