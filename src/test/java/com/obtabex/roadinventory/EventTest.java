/*
 * Robolectric tests for the event form on page index 1 and the condition capture on page index 2,
 * each driven as a user would through clicks, spinner picks and a faked media screen. Preferences
 * with a user id and mail recipients are stored before the launch, so the activity sees them from
 * its start. Results are read from what the app writes: the event JSON line and its matching ueid
 * file in data, photos moved from tmp to img, toasts, dialogs and the mail intent. The last test
 * drives EventWriter directly to show that an oversize event file is rotated.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.eventlog.EventData;
import app.eventlog.EventRecord;
import app.eventlog.EventWriter;
import app.eventlog.StoragePaths;

/** The event form of page 2 and the event capture of page 3. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    ActivityController<RoInMainSwipeTitleActivity> controller;
    RoInMainSwipeTitleActivity activity;

    @Before
    public void setUp() {
        // The to list is comma separated; the mail test below expects it split into two addresses,
        // and cc into one.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("ueid", "tester@example.com")
                .putString("email_event_to_uris", "a@example.com,b@example.com")
                .putString("email_event_cc_uris", "c@example.com").commit();
        controller = Host.launchAccepted();
        activity = controller.get();
    }

    <T> T view(int id) {
        // Unchecked cast to the type the caller's assignment asks for; a wrong view type fails
        // where the result is used, with ClassCastException.
        return (T) activity.findViewById(id);
    }

    /**
     * Idling after each click lets posted work, such as toasts and dialogs, run before the next
     * assertion.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        Host.idle();
    }

    /** Acts as the media screen: a photo and its notes in tmp, handed back for this button. */
    void mediaResult(int button, String name) throws Exception {
        // Puts a photo and its notes file in tmp, as the media screen would, then returns the jpg
        // path together with the button number.
        String path = StoragePaths.inventoryDir + "/tmp/" + name;
        Files.write(new File(path + ".jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(path + ".txt").toPath(), "notes".getBytes());
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started; it must be the media screen asked for this button.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(button, started.getIntExtra("button", 0));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("picname", path + ".jpg").putExtra("buttonnumber", button));
        Host.idle();
    }

    @Test
    public void formCreatesChecksAndSavesAnEventWithItsMedia() throws Exception {
        activity.viewPager.setCurrentItem(1, false);
        Host.idle();
        click(R.id.btn_event_create);
        // Without a GPS fix the create button only shows a toast.
        assertEquals("GPS is not ready", ShadowToast.getTextOfLatestToast());
        // The form shows the fix with six decimals, 60.123456/24.654321.
        Host.fix(60.123456, 24.654321, 0);
        click(R.id.btn_event_create);
        assertEquals("New event created", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) view(R.id.textView1)).getText().toString().contains("Location: 60.123456/24.654321"));
        assertTrue(activity.findViewById(R.id.btn_event_create).isSelected());

        click(R.id.btn_event_save);
        // Save checks the mandatory road section id first and the category spinner second;
        // position 0 is the Category… prompt, so picking 2 passes.
        assertEquals("Road section id must not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.editText1)).setText("RS-12");
        click(R.id.btn_event_save);
        assertEquals("Category… is not a valid selection", ShadowToast.getTextOfLatestToast());
        select(R.id.spinner1, 2);
        // The save button shows selected once the mandatory fields are filled.
        assertTrue(activity.findViewById(R.id.btn_event_save).isSelected());

        click(R.id.btn_event_cam2);
        // The photo comes back for button 2, so below it lands in eventPhoto2 while eventPhoto1
        // stays empty.
        mediaResult(2, "dev_60123456_24654321_1_90");

        click(R.id.btn_event_save);
        // Optional fields are still empty, so save asks first; the negative button writes nothing
        // to data.
        assertEquals("Some optional fields are empty. Save anyway?", shadowOf(Host.dialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel keeps the form", 0, new File(StoragePaths.inventoryDir + "/data").list().length);
        click(R.id.btn_event_save);
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // dataFile asserts exactly one event- file, and await polls because the writer runs on a
        // background thread.
        File event = Host.dataFile("event-");
        List<String> lines = Host.await(event, 1);
        JSONObject json = new JSONObject(lines.get(0));
        assertEquals("RS-12", json.getString("roadSectionID"));
        assertEquals("2", json.getString("eventCategory"));
        // The lane spinner was not touched, so its position 0 is written.
        assertEquals("0", json.getString("roadLane"));
        assertEquals("60.123456", json.getString("latitude"));
        assertEquals("dev_60123456_24654321_1_90.jpg", json.getString("eventPhoto2"));
        assertEquals("", json.getString("eventPhoto1"));
        // The event and ueid files share one stamp, so their names differ only in the prefix.
        assertEquals(event.getName().replace("event-", "ueid-"), Host.dataFile("ueid-").getName());
        // Saving moves both the photo and its notes from tmp to img, leaving tmp empty.
        assertTrue(new File(StoragePaths.inventoryDir + "/img/dev_60123456_24654321_1_90.jpg").isFile());
        assertTrue(new File(StoragePaths.inventoryDir + "/img/dev_60123456_24654321_1_90.txt").isFile());
        assertEquals(0, new File(StoragePaths.inventoryDir + "/tmp").list().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Road section id: RS-12\r\nCategory: Equipment damage"));
        // After the save the form is reset, so create is no longer selected.
        assertFalse("the form is reset", activity.findViewById(R.id.btn_event_create).isSelected());
    }

    @Test
    public void savedEventIsMailedWhenTheBoxIsTickedAndSpinnersPersist() throws Exception {
        activity.viewPager.setCurrentItem(1, false);
        Host.idle();
        Host.fix(60.1, 24.9, 0);
        click(R.id.btn_event_create);
        ((EditText) view(R.id.editText1)).setText("RS-1");
        ((EditText) view(R.id.editText7)).setText("crack");
        ((EditText) view(R.id.editText8)).setText("2");
        ((EditText) view(R.id.editText9)).setText("fill");
        // Every spinner at position 1 and all optional texts filled, so save goes straight to the
        // mail chooser with no confirm dialog.
        for (int id : new int[]{R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5}) {
            select(id, 1);
        }
        ((CheckBox) view(R.id.checkBox1)).setChecked(true);
        click(R.id.btn_event_save);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"c@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Pavecheck REM: Pavement damage - RS-1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Type: crack"));

        // The selection survives a pause and resume, while the clear button returns spinners to 0
        // and empties the texts.
        select(R.id.spinner3, 2);
        controller.pause().resume();
        Host.idle();
        assertEquals(2, ((Spinner) view(R.id.spinner3)).getSelectedItemPosition());
        click(R.id.btn_event_clear);
        assertEquals(0, ((Spinner) view(R.id.spinner3)).getSelectedItemPosition());
        assertEquals("", ((EditText) view(R.id.editText1)).getText().toString());
    }

    @Test
    public void captureWritesTheConditionWithItsMediaAndCountsOn() throws Exception {
        activity.viewPager.setCurrentItem(2, false);
        Host.idle();
        Host.fix(60.2, 24.8, 0);
        click(R.id.btn_frag3_condition3);
        // Page 3 keeps the same check order as the form: road section id, then category.
        assertEquals("Road section id must not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.editText1_frag3)).setText("RS-7");
        click(R.id.btn_frag3_condition3);
        assertEquals("Category… is not a valid selection", ShadowToast.getTextOfLatestToast());
        select(R.id.spinner1_frag3, 1);
        // The condition button starts the media screen; the photo returned for button 1 fills
        // eventPhoto1.
        click(R.id.btn_frag3_condition3);
        mediaResult(1, "dev_60200000_24800000_2_0");

        JSONObject json = new JSONObject(Host.await(Host.dataFile("event-"), 1).get(0));
        // Each capture appends a running number to the section id: the first is written as #1, and
        // the label then shows #2 for the next.
        assertEquals("RS-7 #1", json.getString("roadSectionID"));
        // Button condition3 is written as severity 3, and position 1 of this page's category
        // spinner as category 2.
        assertEquals("3", json.getString("eventSeverity"));
        assertEquals("2", json.getString("eventCategory"));
        assertEquals("dev_60200000_24800000_2_0.jpg", json.getString("eventPhoto1"));
        assertTrue(new File(StoragePaths.inventoryDir + "/img/dev_60200000_24800000_2_0.jpg").isFile());
        assertEquals(" #2", ((TextView) view(R.id.textView2_frag3)).getText().toString());

        // A new activity instance still shows the counter and the section id, so both outlast the
        // destroyed one.
        controller.pause().stop().destroy();
        activity = Host.launch().get();
        activity.viewPager.setCurrentItem(2, false);
        Host.idle();
        assertEquals(" #2", ((TextView) view(R.id.textView2_frag3)).getText().toString());
        assertEquals("RS-7", ((EditText) view(R.id.editText1_frag3)).getText().toString());
    }

    @Test
    public void aMediaResultWithoutAButtonNumberFillsNoSlot() throws Exception {
        Host.fix(60.3, 24.7, 0);
        activity.viewPager.setCurrentItem(1, false);
        Host.idle();
        click(R.id.btn_event_create);
        click(R.id.btn_event_cam1);
        // A result with picname but no buttonnumber extra.
        Intent result = new Intent().putExtra("picname", "a.jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        Host.idle();
        click(R.id.btn_event_cam1);
        // A second click still starts the media screen, so slot 1 was left empty.
        assertNotNull("slot 1 is still free", shadowOf(activity).getNextStartedActivity());

        activity.viewPager.setCurrentItem(2, false);
        Host.idle();
        ((EditText) view(R.id.editText1_frag3)).setText("RS-8");
        select(R.id.spinner1_frag3, 1);
        click(R.id.btn_frag3_condition3);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        Host.idle();
        // On page 3 the same result leaves eventPhoto1 empty in the written event.
        assertEquals("", new JSONObject(Host.await(Host.dataFile("event-"), 1).get(0)).getString("eventPhoto1"));
    }

    @Test
    public void eventFileRotatesPast500KB() throws Exception {
        EventData session = new EventData();
        session.location = new android.location.Location("gps");
        EventWriter writer = new EventWriter(session);
        String first = writer.file.getName();
        // Pads the current file one byte past 500 KB, so the next write rotates it.
        Files.write(writer.file.toPath(), new byte[500 * 1024 + 1]);
        // Waits over a second before writing, so the new file name can differ from the first.
        Thread.sleep(1100);
        writer.writeEvent(new EventRecord());
        assertNotEquals(first, writer.file.getName());
        // Rotation sets rotationTime and a new fileStamp in the session, and the ueid file name
        // follows that stamp.
        assertNotNull(session.rotationTime);
        assertEquals(writer.file.getName().replace("event-", "ueid-"), "ueid-" + session.fileStamp + ".txt");
    }
}
