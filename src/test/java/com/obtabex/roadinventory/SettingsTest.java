/*
 * Covers SettingsActivity as the main activity opens it from the menu, and the code it hands back
 * in the "result" extra: 11 after a plain preference change, 12 after the admin PIN or a reset,
 * and 13 after a theme or layout change. Robolectric only records started activities, so
 * openSettings builds the screen from the recorded intent. returnResult, or a direct
 * onActivityResult call with request code 19, delivers the result back.
 * SettingsActivity.resultCode is static and follows preference changes, so setUp sets it back to
 * RESULT_CANCELED before each test.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.eventlog.Settings;

/** The settings screen opened from the menu, and what its result does to the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    RoInMainSwipeTitleActivity main;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // resultCode is static, so without this one test's code would carry into the next.
        SettingsActivity.resultCode = Activity.RESULT_CANCELED;
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        main = Host.launchAccepted().get();
    }

    /** Opens the settings from the menu and returns the screen the system starts for it. */
    SettingsActivity openSettings() {
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        // Taking the recorded request clears it and gives the intent to build the screen from.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        Host.idle();
        return settings;
    }

    /** Hands the settings screen's result back to the main activity, as the system does. */
    void returnResult(SettingsActivity settings) {
        assertTrue(settings.isFinishing());
        // If openSettings has already taken the recorded request, a SettingsActivity intent is
        // built to pass to receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivityForResult() != null
                ? shadowOf(main).getNextStartedActivityForResult().intent : new Intent(Host.app(), SettingsActivity.class);
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Host.idle();
    }

    @Test
    public void aChangeReturns11AndHeadersOpenTheirScreens() {
        SettingsActivity settings = openSettings();
        // Committing while the screen is open lets its listener set the code to 11.
        prefs.edit().putString("low_speed", "12").commit();
        // The back key finishes the screen with its result intent.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(11, shadowOf(settings).getResultIntent().getIntExtra("result", 0));
        returnResult(settings);
        // Once the result arrives, the main activity reads the string "12" as the float 12.
        assertEquals(12f, Settings.lowSpeed, 0f);

        settings = openSettings();
        ListAdapter headers = settings.getListAdapter();
        // Three headers, each opening SettingsFragment with its screen name in the "settings"
        // argument; a key from each screen shows that the right preferences were loaded.
        assertEquals(3, headers.getCount());
        String[] titles = {"General", "Display", "Other"};
        String[] screens = {"settings_general", "settings_display", "settings_other"};
        String[] keys = {"low_speed", "light_theme", "email_event_to_uris"};
        for (int i = 0; i < 3; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            assertEquals(titles[i], header.getTitle(settings.getResources()).toString());
            assertEquals(SettingsFragment.class.getName(), header.fragment);
            assertEquals(screens[i], header.fragmentArguments.getString("settings"));
            settings.switchToHeader(header);
            Host.idle();
            PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
            assertNotNull(keys[i], shown.findPreference(keys[i]));
        }
    }

    @Test
    public void themeOrLocaleChangeReturns13AndIsKept() {
        SettingsActivity settings = openSettings();
        prefs.edit().putString("low_speed", "7").commit();
        // A plain change gives 11 and a theme change 13; a later left_hand change keeps 13.
        assertEquals(11, SettingsActivity.resultCode);
        prefs.edit().putBoolean("light_theme", false).commit();
        assertEquals(13, SettingsActivity.resultCode);
        prefs.edit().putBoolean("left_hand", true).commit();
        assertEquals(13, SettingsActivity.resultCode);

        // Up (home) finishes like back and carries the same code.
        settings.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertEquals(13, shadowOf(settings).getResultIntent().getIntExtra("result", 0));
        main.onActivityResult(19, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Host.idle();
        // A result of 13 makes the main activity recreate itself, so this instance is destroyed
        // while the static Settings hold the new values.
        assertTrue("the main activity is recreated", main.isDestroyed());
        assertFalse(Settings.lightTheme);
        assertTrue(Settings.leftHand);
    }

    @Test
    public void adminPinSetsDeveloperModeAndReopensSettings() {
        // "112" turns developer mode on and any other PIN turns it off; running "112" first shows
        // "111" switching it off again.
        for (String pin : new String[]{"112", "111"}) {
            SettingsActivity settings = openSettings();
            shadowOf(settings).clickMenuItem(R.id.menu_actionbar_admin);
            EditText input = RecordingTest.findEditText((android.view.ViewGroup) Host.dialog().getWindow().getDecorView());
            input.setText(pin);
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(pin.equals("112"), prefs.getBoolean("admin_developer_mode", false));
            assertEquals(pin.equals("112") ? "Admin Mode Enabled!" : "Admin Mode Disabled!", ShadowToast.getTextOfLatestToast());
            // The 12 from the PIN makes the main activity reopen settings; that request is taken
            // so the next pass's openSettings finds its own.
            assertEquals(12, shadowOf(settings).getResultIntent().getIntExtra("result", 0));
            main.onActivityResult(19, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
            assertEquals(pin.equals("112"), Settings.developerMode);
            assertEquals("settings reopen", SettingsActivity.class.getName(),
                    shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
            shadowOf(main).getNextStartedActivityForResult();
        }
    }

    @Test
    public void resetPutsBackTheDefaults() {
        prefs.edit().putString("ueid", "tester@example.com").putString("low_speed", "30").commit();
        SettingsActivity settings = openSettings();
        shadowOf(settings).clickMenuItem(R.id.menu_actionbar_reset);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Settings reset to defaults", ShadowToast.getTextOfLatestToast());
        assertEquals("user@domain.com", prefs.getString("ueid", null));
        assertEquals("5", prefs.getString("low_speed", null));
        assertTrue(prefs.getBoolean("light_theme", false));
        assertEquals(12, shadowOf(settings).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void settingsAreRefusedWhileRecordingAndOnlyTheirFragmentIsValid() {
        // While recording, the settings item only shows a toast and starts nothing.
        main.recording = true;
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        assertEquals("Recording", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.recording = false;
        SettingsActivity settings = openSettings();
        // Of the two names checked, only SettingsFragment is accepted.
        assertTrue(settings.isValidFragment(SettingsFragment.class.getName()));
        assertFalse(settings.isValidFragment(PreferenceFragment.class.getName()));
    }
}
