/*
 * Covers the parameter buttons of page 1. Host.assign gives a button an entry from a category, an
 * outer click toggles that slot's panel in SlotHolder between ACTIVE and INACTIVE, inner buttons
 * set the slot's level, and a long press opens a menu with Reset. Assignments are stored in the
 * UserConfigPrefs preferences under the button number, so they come back after a relaunch. Panel
 * and level state sits in SlotHolder's static fields, so it outlives a swipe away and a stop. Each
 * test starts from Host.launchAccepted, which launches with the EULA already accepted.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.eventlog.SlotHolder;
import app.eventlog.UserConfigPrefs;

/** The parameter buttons of page 1. */
@RunWith(RobolectricTestRunner.class)
public class ParameterTest {
    ActivityController<RoInMainSwipeTitleActivity> controller;
    RoInMainSwipeTitleActivity activity;

    @Before
    public void setUp() {
        // The controller is kept so tests can drive the lifecycle: stop, restart or destroy.
        controller = Host.launchAccepted();
        activity = controller.get();
    }

    Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    void assign(int buttonId, String category, String entry) {
        Host.assign(button(buttonId), category, entry);
    }

    @Test
    public void assignToggleSelectResetAndRestart() {
        assign(R.id.btn_user_config1, "1 Paved roads", "Cracking");
        assertEquals("1 - Cracking", button(R.id.btn_user_config1).getText().toString());
        // The stored value is the entry code, 101 for Cracking, under the button's number as key.
        assertEquals("101", Host.app().getSharedPreferences(UserConfigPrefs.prefsName, 0).getString("1", null));

        assign(R.id.btn_user_config2, "1 Paved roads", "Cracking");
        // An entry already on one button is refused for another, which keeps its default label.
        assertEquals("This entry is already assigned to another button", ShadowToast.getTextOfLatestToast());
        assertEquals("Parameter 2", button(R.id.btn_user_config2).getText().toString());

        button(R.id.btn_user_config1).performClick();
        assertEquals(RoadPanel.ACTIVE, SlotHolder.panelA);
        assertTrue(button(R.id.btn_user_config1).isSelected());
        // Level button 4 of slot A sets POOR; the level buttons of a row are exclusive, so button
        // 1_1 is not selected.
        button(R.id.btn_user_config1_4).performClick();
        assertEquals(RoadPanelHost.POOR, SlotHolder.hostA);
        assertTrue(button(R.id.btn_user_config1_4).isSelected());
        assertFalse(button(R.id.btn_user_config1_1).isSelected());
        // A second outer click switches the panel back to INACTIVE and clears its selection.
        button(R.id.btn_user_config1).performClick();
        assertEquals(RoadPanel.INACTIVE, SlotHolder.panelA);
        assertFalse(button(R.id.btn_user_config1).isSelected());

        assign(R.id.btn_user_config3, "6 Road equipment", "Signs");
        // Host.idle lets the long-press menu show before Host.choose picks from it.
        button(R.id.btn_user_config3).performLongClick();
        Host.idle();
        Host.choose("Reset");
        assertEquals("Parameter 3", button(R.id.btn_user_config3).getText().toString());
        // Reset stores an empty string rather than removing the key, since a missing key would
        // read as null here.
        assertEquals("", Host.app().getSharedPreferences(UserConfigPrefs.prefsName, 0).getString("3", null));

        // Destroying and launching again shows that labels are read back from the preferences.
        controller.pause().stop().destroy();
        activity = Host.launch().get();
        assertEquals("1 - Cracking", button(R.id.btn_user_config1).getText().toString());
        assertEquals("Parameter 3", button(R.id.btn_user_config3).getText().toString());
    }

    @Test
    public void panelsAndLevelsSurviveASwipeAwayAndAStopOfTheActivity() {
        assign(R.id.btn_user_config2, "1 Paved roads", "Cracking");
        button(R.id.btn_user_config2).performClick();
        button(R.id.btn_user_config2_3).performClick();

        // Moving to page 3 and back, then running a full stop and restart, must leave slot B's
        // panel and its FAIR level in place.
        activity.viewPager.setCurrentItem(2, false);
        Host.idle();
        activity.viewPager.setCurrentItem(0, false);
        Host.idle();
        controller.pause().stop().restart().start().resume();
        Host.idle();
        assertEquals(RoadPanel.ACTIVE, SlotHolder.panelB);
        assertEquals(RoadPanelHost.FAIR, SlotHolder.hostB);
        assertTrue(button(R.id.btn_user_config2).isSelected());
        assertTrue(button(R.id.btn_user_config2_3).isSelected());
    }

    @Test
    public void innerButtonsAndMenuDoNothingWhileInactiveOrRecording() {
        // An inner button of an inactive slot changes nothing: hostA keeps VGOOD and the button
        // stays unselected.
        button(R.id.btn_user_config1_2).performClick();
        assertEquals(RoadPanelHost.VGOOD, SlotHolder.hostA);
        assertFalse(button(R.id.btn_user_config1_2).isSelected());
        button(R.id.btn_user_config1).performClick();
        assertEquals("an outer button without an entry stays off", RoadPanel.INACTIVE, SlotHolder.panelA);

        // Setting the flag directly; while recording, a long press opens no menu.
        activity.recording = true;
        button(R.id.btn_user_config1).performLongClick();
        Host.idle();
        // Passes whether no dialog was ever made or an earlier one is no longer showing.
        assertTrue(Host.dialog() == null || !Host.dialog().isShowing());
    }

    @Test
    public void pageOfGroupsValuesByHundreds() {
        // Codes map to their hundreds, so 99 gives 0 and 601 gives 6, but -1 gives -1 rather than
        // the 0 that dividing by 100 would give.
        assertEquals(-1, UserConfigPrefs.pageOf(-1));
        assertEquals(0, UserConfigPrefs.pageOf(99));
        assertEquals(6, UserConfigPrefs.pageOf(601));
    }
}
