/*
 * Robolectric tests that launch the main activity with the EULA already accepted, then drive the
 * about menu item, a double Back press and the exit menu item. Each test starts from a fresh
 * install through Host.launchAccepted, so files and preferences left by other tests do not leak
 * in. The exit test checks what is left once the activity is destroyed: an empty tmp folder, no
 * notification 8193 and a Spinner1 preference of 0.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.dialogs.AboutDialog;
import app.eventlog.StoragePaths;

/** The about dialog, and leaving the app with its clean-up. */
@RunWith(RobolectricTestRunner.class)
public class AboutExitTest {
    ActivityController<RoInMainSwipeTitleActivity> controller;
    RoInMainSwipeTitleActivity activity;

    @Before
    public void setUp() {
        controller = Host.launchAccepted();
        activity = controller.get();
    }

    @Test
    public void aboutShowsVersionAndTexts() {
        shadowOf(activity).clickMenuItem(R.id.menu_action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        assertEquals("Road Inventory  v1.0.0", shadowOf(about).getTitle().toString());
        assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().startsWith("Road Inventory"));
        assertTrue(((TextView) about.findViewById(R.id.whatsnew_text)).getText().toString().contains("1.0.0"));
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().contains("licence"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Host.idle();
        // Moves the main looper clock 2.1 s on, past the two-second window, so the next press only
        // starts a new window and a third press is needed to finish.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse("the first press expired", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCleansTmpCancelsNotificationAndResetsSpinners() throws Exception {
        // Opens page index 1 and moves a spinner off position 0, so the exit has a changed
        // selection to reset.
        activity.viewPager.setCurrentItem(1, false);
        Host.idle();
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(2);
        Host.idle();
        // Leaves a file in tmp for the exit clean-up to remove.
        Files.write(new File(StoragePaths.inventoryDir + "/tmp/left.jpg").toPath(), new byte[10]);
        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        // The notification with this id is posted while the activity runs; the check after exit
        // expects it gone.
        assertNotNull(shadowOf(notifications).getNotification(8193));

        shadowOf(activity).clickMenuItem(R.id.menu_action_exit);
        assertTrue(activity.isFinishing());
        // Runs the lifecycle through destroy before the checks, so clean-up done in any of these
        // callbacks has already happened.
        controller.pause().stop().destroy();

        assertEquals(0, new File(StoragePaths.inventoryDir + "/tmp").list().length);
        assertNull(shadowOf(notifications).getNotification(8193));
        assertEquals(0, Host.app().getSharedPreferences("EventPrefs", 0).getInt("Spinner1", -1));
    }
}
