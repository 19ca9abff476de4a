/*
 * Checks what a launch of RoInMainSwipeTitleActivity leaves behind when driven through Host under
 * Robolectric: the three pager pages and action-bar text, the storage folders, preloaded parameter
 * labels, a posted notification and a started StickyService. Each test starts from Host.install.
 * It then either accepts the EULA before launching or answers the EULA dialog that a launch
 * without acceptance shows. The GPS test turns location off before launching, so a settings prompt
 * appears in place of the normal start.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.eventlog.StoragePaths;
import app.eventlog.UserConfigPrefs;
import com.obtabex.roadinventory.utils.StickyService;

/** The launch, and the EULA on a first launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Runs before every test so each case starts from the state Host.install prepares, with no
        // EULA acceptance left over from another case.
        Host.install();
    }

    @Test
    public void launchShowsPagesCreatesFoldersAndStartsService() {
        // Acceptance has to come before the launch; otherwise the EULA dialog would be the latest
        // alert dialog and the null check at the end would fail.
        Host.acceptEula();
        RoInMainSwipeTitleActivity activity = Host.launch().get();

        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals("PARAMETERS", activity.pagerAdapter.getPageTitle(0));
        assertEquals("EVENT FORM", activity.pagerAdapter.getPageTitle(1));
        assertEquals("EVENT CAPTURE", activity.pagerAdapter.getPageTitle(2));
        assertEquals("Road Inventory", activity.getActionBar().getTitle());
        assertEquals("Waiting for GPS fix…", activity.getActionBar().getSubtitle());

        // The launch creates the root folder with a .nomedia marker, the Android convention that
        // keeps media scanners out, and the four working folders under inventoryDir.
        assertTrue(new File(StoragePaths.ROAD_ROOT_DIR, ".nomedia").isFile());
        List<String> dirs = Arrays.asList(new File(StoragePaths.inventoryDir).list());
        assertTrue(dirs.containsAll(Arrays.asList("backup", "data", "img", "tmp")));

        // Labels are keyed by entry code; under pageOf's grouping by hundreds, 101 belongs to
        // group 1 and 801 to group 8, while savedValues keys the group name by 8.
        assertEquals("Cracking", UserConfigPrefs.savedLabels.get(101));
        assertEquals("Snow", UserConfigPrefs.savedLabels.get(801));
        assertEquals("Winter roads", UserConfigPrefs.savedValues.get(8));

        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        // The launch posts a notification under id 8193 and starts the sticky service, both
        // checked on the application's shadow.
        assertNotNull(shadowOf(notifications).getNotification(8193));
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(StickyService.class.getName(), service.getComponent().getClassName());
        assertNull("no dialog with GPS on and the EULA accepted", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        Host.acceptEula();
        Host.gps(false);
        RoInMainSwipeTitleActivity activity = Host.launch().get();

        // With location off, the launch shows this prompt even though the EULA is accepted.
        assertEquals("GPS is not ready", shadowOf(Host.dialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to the system location settings screen.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eulaAcceptedIsStored() throws Exception {
        RoInMainSwipeTitleActivity activity = Host.launch().get();

        String message = shadowOf(Host.dialog()).getMessage().toString();
        // Without a stored acceptance, the first dialog of a launch is the licence text.
        assertTrue(message.startsWith("END-USER LICENCE AGREEMENT\n"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.app().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
        // Accepting stores the flag in the "eula" preferences and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eulaRefusedOrCancelledFinishes() {
        RoInMainSwipeTitleActivity activity = Host.launch().get();
        // Refusing closes the activity.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Because the refusal stored nothing, a second launch shows the EULA dialog again.
        activity = Host.launch().get();
        Host.dialog().cancel();
        // Host.idle lets the cancel callback run before the activity is checked.
        Host.idle();
        assertTrue(activity.isFinishing());
        // Neither refusing nor cancelling writes the acceptance flag.
        assertFalse(Host.app().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
    }
}
