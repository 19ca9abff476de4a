/*
 * Drives MediaPickActivity the way pages 2 and 3 open it: an intent carrying lat, lng and a button
 * number, then taps on buttons found by their label. takePhoto plays the camera app. It writes a
 * small JPEG with a chosen EXIF orientation to the output URI of the capture intent and returns
 * RESULT_OK, and the activity then puts the rotation into the notes. Saving renames the photo and
 * notes with the rotation suffix and hands the new name back; deleting removes both files. setUp
 * prepares the tmp folder, applies settings and sets the device id that photo names begin with.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.eventlog.Settings;
import app.eventlog.StoragePaths;

/** The media screen that pages 2 and 3 open. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    MediaPickActivity activity;

    @Before
    public void setUp() {
        Host.install();
        // Photo paths point into tmp, so the folder must exist before takePhoto writes the JPEG
        // there.
        new File(StoragePaths.inventoryDir + "/tmp").mkdirs();
        Settings.applySettings(Host.app());
        // Photo names start with this id, as the name pattern in the first test checks.
        Settings.deviceId = "356938035643809";
    }

    void open() {
        // lat and lng are digit strings that reappear unchanged in the photo name, and button 2
        // comes back as the buttonnumber extra.
        Intent intent = new Intent(Host.app(), MediaPickActivity.class)
                .putExtra("lat", "60123456").putExtra("lng", "24654321").putExtra("button", 2);
        activity = Robolectric.buildActivity(MediaPickActivity.class, intent).setup().get();
    }

    /** Taps the button with this label, as a user does. */
    void tap(String label) {
        // Searching the whole decor view by label lets the same taps work in both the normal and
        // left-hand layouts.
        find((ViewGroup) activity.getWindow().getDecorView(), label).performClick();
        Host.idle();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label, or null if
     * none matches; a group that holds a match is searched a second time to return it, with the
     * same result.
     */
    static View find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, label) != null) {
                return find((ViewGroup) child, label);
            }
        }
        return null;
    }

    /** Acts as the camera app: writes a JPEG with this EXIF orientation where it was asked to. */
    File takePhoto(String orientation) throws Exception {
        tap("Photo");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The activity names the file and passes it as EXTRA_OUTPUT, so the test writes the image
        // exactly where the activity will look.
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        // Delivering the result makes the activity read the written file; Host.idle lets that work
        // finish before the caller checks.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Host.idle();
        return file;
    }

    @Test
    public void photoWithNotesIsSavedUnderItsRotationAndHandedBack() throws Exception {
        open();
        // ORIENTATION_ROTATE_90 is turned into "Rotation: 90" in the notes and a "_90" suffix on
        // save.
        File photo = takePhoto(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(StoragePaths.inventoryDir + "/tmp", photo.getParent());
        // Name pattern: device id, lat, lng, then a 14-digit timestamp, joined by underscores.
        assertTrue(photo.getName(), photo.getName().matches("356938035643809_60123456_24654321_\\d{14}\\.jpg"));
        EditText notes = (EditText) activity.findViewById(R.id.edit_media_notes);
        // Each note line ends with "\n\r" in that order.
        assertEquals("Rotation: 90\n\r", notes.getText().toString());

        // Tapping the preview opens the photo in a viewer with type image/jpg.
        activity.findViewById(R.id.result).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpg", view.getType());

        notes.append("pothole near the bridge");
        tap("Save");
        // Strips the 4-character ".jpg", so ".../x.jpg" becomes ".../x" and the saved names are
        // ".../x_90.jpg" and ".../x_90.txt".
        String base = photo.getPath().substring(0, photo.getPath().length() - 4);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(base + "_90.jpg", result.getStringExtra("picname"));
        assertEquals(2, result.getIntExtra("buttonnumber", 0));
        assertTrue(new File(base + "_90.jpg").isFile());
        // The photo is moved to its new name, not copied.
        assertFalse(photo.exists());
        // Text the user appended gets its own "\n\r" ending after the rotation line.
        assertEquals("Rotation: 90\n\rpothole near the bridge\n\r",
                new String(Files.readAllBytes(new File(base + "_90.txt").toPath())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesPhotoAndNotesInTheLeftHandLayout() throws Exception {
        // Left-hand layout; buttons are still found by label.
        Settings.leftHand = true;
        open();
        File photo = takePhoto(String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        File notes = new File(photo.getPath().replace(".jpg", ".txt"));
        // Written by hand so the test can show that Delete also removes the notes file.
        Files.write(notes.toPath(), "n".getBytes());
        // A second Photo tap while a photo is still pending is refused with this toast.
        tap("Photo");
        assertEquals("Save or delete the current media first", ShadowToast.getTextOfLatestToast());

        tap("Delete");
        assertFalse(photo.exists());
        assertFalse(notes.exists());
        // After Delete, mediaPath is empty, and a later Save hands back an empty picname rather
        // than leaving it out.
        assertEquals("", activity.mediaPath);

        tap("Save");
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("picname"));
    }

    @Test
    public void videoIsNotDoneYet() {
        open();
        // The video button is disabled, yet calling pickVideo directly still shows this dialog.
        assertFalse(activity.findViewById(R.id.pickVideo).isEnabled());
        activity.pickVideo(activity.findViewById(R.id.pickVideo));
        assertEquals("Video is not done yet", shadowOf(Host.dialog()).getMessage().toString());
    }

    @Test
    public void renameFilesAddsTheRotation() {
        open();
        activity.mediaPath = "/d/a.jpg";
        activity.rotation = "270";
        // renameFiles takes the notes path and returns the media path with a suffix; for a JPEG
        // the suffix is the rotation, so "/d/a.jpg" with "270" gives "/d/a_270.jpg".
        assertEquals("/d/a_270.jpg", activity.renameFiles("/d/a.txt"));
        activity.mediaPath = "/d/v.mp4";
        activity.videoEndTime = "20261216120000";
        // For an mp4 the suffix is videoEndTime instead of the rotation.
        assertEquals("/d/v_20261216120000.mp4", activity.renameFiles("/d/v.txt"));
    }
}
