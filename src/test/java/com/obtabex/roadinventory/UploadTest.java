/*
 * Robolectric tests that drive the main activity's update check and upload menu against an HTTPS
 * ApiServer and then inspect what reached the server's upload folder, the local backup and data
 * folders, dialogs, toasts and notifications. Each setUp installs the host and accepts the EULA,
 * gives the telephony shadow the DEVICE id, gets a server answering version 1.0.0 and registers
 * that id; tearDown stops the server so the next test's setUp builds a new one. Tests set the
 * static RoInMainSwipeTitleActivity.updateChecked flag before launching to choose whether launch
 * asks the server for its version.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.eventlog.FileUploader;
import app.eventlog.MediaFileFilter;
import app.eventlog.StoragePaths;
import server.ApiServer;

/** The update check and the uploads against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The id the app reports and the server registers; upload file names start with it (see
     * dataUploadZipsEachFileWithItsUeidAndPostsIt).
     */
    static final String DEVICE = "356938035643809";
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.acceptEula();
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
        server = Host.server("1.0.0");
        // A registered id makes /home/verify/ answer "true"; verifyFailuresShowTheirMessages
        // clears this set to get "false".
        server.devices.add(DEVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * updateChecked is static, so its value carries over between tests; setting it true means
     * launch sends no version request, so no update dialog or toast mixes with the upload ones.
     */
    RoInMainSwipeTitleActivity launchWithoutUpdateCheck() {
        RoInMainSwipeTitleActivity.updateChecked = true;
        return Host.launch().get();
    }

    @Test
    public void newerVersionOffersUpdateThatOpensAppPage() throws Exception {
        // 1.0.1 is newer than the 1.0.0 that sameVersionSaysNoUpdate shows is treated as current,
        // so an update is offered.
        server.version = "1.0.1";
        RoInMainSwipeTitleActivity.updateChecked = false;
        RoInMainSwipeTitleActivity activity = Host.launch().get();

        // The version answer arrives asynchronously, so the test polls for the dialog rather than
        // asserting right after launch.
        Host.await(() -> Host.dialog() != null);
        assertEquals("A new version is available. Download it now?", shadowOf(Host.dialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://api.example/home/app/", view.getDataString());
    }

    @Test
    public void sameVersionSaysNoUpdate() throws Exception {
        RoInMainSwipeTitleActivity.updateChecked = false;
        Host.launch();

        Host.await(() -> "No update available".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.dialog());
    }

    @Test
    public void anEmptyVersionAnswerOffersNothing() throws Exception {
        // Swaps the version handler for one that answers 200 with an empty body; the app then
        // reports version null in a toast.
        server.server.removeContext("/home/version/");
        server.server.createContext("/home/version/", exchange -> ApiServer.answer(exchange, 200, ""));
        RoInMainSwipeTitleActivity.updateChecked = false;
        Host.launch();

        Host.await(() -> "HTTP_OK (200), version: null".equals(ShadowToast.getTextOfLatestToast()));
        // Runs pending main-thread work so that a dialog queued after the toast would still be
        // caught by the assertion below.
        Host.idle();
        assertNull(Host.dialog());
    }

    @Test
    public void dataUploadZipsEachFileWithItsUeidAndPostsIt() throws Exception {
        RoInMainSwipeTitleActivity activity = launchWithoutUpdateCheck();
        // The session's fileStamp names both the data files and the zip built from them.
        String stamp = Host.recordSession().session.fileStamp;

        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        // In the upload choice dialog the positive button picks data upload and the negative picks
        // media upload, as the tests below rely on.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.runStartedService(UploadIntentService.class);

        String[] uploaded = server.uploadDir.list();
        assertEquals(1, uploaded.length);
        // Expected name is device id, stamp, a hex part and -RI.zip, e.g.
        // 356938035643809-<stamp>-3fa2-RI.zip.
        assertTrue(uploaded[0], uploaded[0].matches(DEVICE + "-" + stamp + "-[0-9a-f]+-RI\\.zip"));
        File backup = new File(StoragePaths.inventoryDir + "/backup", uploaded[0]);
        assertTrue(backup.isFile());
        // The backup copy must match byte for byte what the server stored.
        assertArrayEquals(java.nio.file.Files.readAllBytes(backup.toPath()),
                java.nio.file.Files.readAllBytes(new File(server.uploadDir, uploaded[0]).toPath()));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(backup)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Only the base name is kept, since zip entries may carry folder paths.
                entries.add(new File(entry.getName()).getName());
            }
        }
        assertEquals(Arrays.asList("ocular-" + stamp + ".txt", "ueid-" + stamp + ".txt"), entries);
        // After a successful upload the data folder is left empty.
        assertEquals(0, new File(StoragePaths.inventoryDir + "/data").list().length);

        // The upload's completion notification is looked up by id 8194.
        Notification done = shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(8194);
        assertEquals("Upload complete", done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void mediaUploadMovesImagesThenPostsThem() throws Exception {
        RoInMainSwipeTitleActivity activity = launchWithoutUpdateCheck();
        // A .jpg and a .txt are written; media upload (file type 12) accepts both.
        for (String name : new String[]{"photo_90.jpg", "photo_90.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(StoragePaths.inventoryDir + "/img", name))) {
                out.write(name.getBytes());
            }
        }

        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Host.runStartedService(UploadIntentService.class);

        assertEquals(Arrays.asList("photo_90.jpg", "photo_90.txt"), sorted(server.uploadDir.list()));
        assertEquals(Arrays.asList("photo_90.jpg", "photo_90.txt"),
                sorted(new File(StoragePaths.inventoryDir + "/backup").list()));
        // Media files are moved out of the img folder into the backup, leaving it empty.
        assertEquals(0, new File(StoragePaths.inventoryDir + "/img").list().length);
    }

    @Test
    public void uploadsWhoseFolderIsGoneSayThereIsNothingToUpload() throws Exception {
        RoInMainSwipeTitleActivity activity = launchWithoutUpdateCheck();
        // With the img folder gone the media choice toasts at once, while the data choice's toast
        // comes later and needs await.
        Host.delete(new File(StoragePaths.inventoryDir + "/img"));
        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No media files to upload", ShadowToast.getTextOfLatestToast());

        Host.delete(new File(StoragePaths.inventoryDir + "/data"));
        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> "No data files to upload".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sorts the given array in place, because File.list gives no fixed order.
     */
    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void offlineUploadOffersNetworkSettings() {
        RoInMainSwipeTitleActivity activity = launchWithoutUpdateCheck();
        // A null active network makes the upload menu show the offline dialog instead of the
        // upload choice.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        assertEquals("No network connection", shadowOf(Host.dialog()).getMessage().toString());
        assertEquals("Wireless", Host.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button, not the neutral or negative ones checked above, is the one that
        // opens Wi-Fi settings.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Waits for the message dialog that follows the progress dialog and returns its text. */
    static String awaitMessage() throws InterruptedException {
        // A progress dialog shows first, so waiting only for a non-null dialog would return it
        // instead of the message.
        Host.await(() -> Host.dialog() != null && Host.dialog().isShowing() && !(Host.dialog() instanceof ProgressDialog));
        return shadowOf(Host.dialog()).getMessage().toString();
    }

    @Test
    public void verifyFailuresShowTheirMessages() throws Exception {
        // With no registered ids, verify answers "false" for this device.
        server.devices.clear();
        RoInMainSwipeTitleActivity activity = launchWithoutUpdateCheck();
        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("This device id is not registered at the server", awaitMessage());
        // The "No data files to upload" toast appears together with the verify message.
        assertEquals("No data files to upload", ShadowToast.getTextOfLatestToast());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // With no verify context the HTTP server answers 404, which the app shows as "Server
        // error".
        server.server.removeContext("/home/verify/");
        shadowOf(activity).clickMenuItem(R.id.menu_action_upload);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Server error", awaitMessage());
    }

    @Test
    public void mediaFileFilterChoosesByUploadType() {
        // The filter reads uploader.fileType on each accept call, so changing that field below
        // switches its rules without a new filter.
        FileUploader uploader = new FileUploader(null);
        MediaFileFilter filter = new MediaFileFilter(uploader);
        File dir = new File(StoragePaths.inventoryDir);
        uploader.fileType = 11;
        // Type 11 accepts only upload zips: a name like d-1-ab-RI.zip passes, while a.jpg and a
        // bare ".zip" are rejected.
        assertTrue(filter.accept(dir, "d-1-ab-RI.zip"));
        assertFalse(filter.accept(dir, "a.jpg"));
        assertFalse(filter.accept(dir, ".zip"));
        uploader.fileType = 12;
        // Type 12 accepts media extensions such as jpg, txt and mp4 but rejects zips and names
        // without an extension.
        assertTrue(filter.accept(dir, "a.jpg") && filter.accept(dir, "a.txt") && filter.accept(dir, "a.mp4"));
        assertFalse(filter.accept(dir, "d-1-ab-RI.zip"));
        assertFalse(filter.accept(dir, "noextension"));
    }
}
