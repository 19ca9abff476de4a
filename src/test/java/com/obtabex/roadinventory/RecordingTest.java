/*
 * Follows a recording session started and stopped from the main activity's menu. GPS readings fed
 * by Host update the subtitle, and a start needs both a reading and an active parameter; the start
 * dialog takes a session comment. While recording, each accepted reading is appended as a
 * semicolon line to an ocular- file by a writer off the main thread, so tests poll with
 * Host.await. Stopping adds a session line to the matching ueid- file. With Settings.useEncryption
 * on, lines are AES/CBC encrypted with the session's key, whose wrapped form goes into the ueid
 * line, and decrypt rebuilds the cipher to read them.
 */
package com.obtabex.roadinventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.eventlog.AesEncryptor;
import app.eventlog.LocationLogger;
import app.eventlog.Settings;
import app.eventlog.SlotHolder;
import app.eventlog.StoragePaths;
import app.eventlog.UserConfigPrefs;

/** The GPS status in the action bar and recording from the menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    RoInMainSwipeTitleActivity activity;

    @Before
    public void setUp() {
        // Stores an address that isEmailValid accepts before the activity launches.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("ueid", "tester@example.com").commit();
        activity = Host.launchAccepted().get();
    }

    static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    void startStop() {
        shadowOf(activity).clickMenuItem(R.id.menu_action_startstop);
        Host.idle();
    }

    @Test
    public void recordsFixesWhileASessionRuns() throws Exception {
        // Starting before any GPS reading only shows a toast and does not record.
        startStop();
        assertEquals("GPS is not ready", ShadowToast.getTextOfLatestToast());

        Host.fix(60.1699, 24.9384, 0);
        // Until recording starts, the subtitle shows the latest coordinates.
        assertEquals("Lat: 60.1699 Lng: 24.9384", activity.getActionBar().getSubtitle());
        startStop();
        // With GPS ready but no active parameter, the start is refused with this dialog.
        assertEquals("Activate at least one parameter first", shadowOf(Host.dialog()).getMessage().toString());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        Host.assign(activity.findViewById(R.id.btn_user_config1), "1 Paved roads", "Potholes");
        activity.findViewById(R.id.btn_user_config1).performClick();
        activity.findViewById(R.id.btn_user_config1_3).performClick();
        startStop();
        // The comment field of the start dialog is found by walking its views.
        EditText comment = findEditText((android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        comment.setText("morning run");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.recording);
        assertEquals("Recording", activity.getActionBar().getTitle().toString());
        // While recording, the title changes and the title strip turns red.
        assertEquals(Color.RED, ((ColorDrawable) activity.titleStrip.getBackground()).getColor());

        // A reading with third argument 10 is recorded, while the later one with 1 is only warned
        // about.
        Host.fix(60.1701, 24.9386, 10);
        File ocular = Host.dataFile("ocular-");
        // The writer works off the main thread, so the test polls until one line exists; any
        // exception, such as the file not existing yet, counts as not ready.
        Host.await(() -> {
            try {
                return lines(ocular).size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // A limit of -1 keeps the trailing empty fields, so all 12 fields from 0 to 11 are
        // present.
        String[] fields = lines(ocular).get(0).split(";", -1);
        assertEquals("60.1701;24.9386;36;0;0;5.0", String.join(";", java.util.Arrays.copyOf(fields, 6)));
        assertTrue(fields[6].matches("\\d{14}"));
        // Slot A holds 3 after level button 3 was pressed; the four unassigned slots are empty.
        assertEquals("3;;;;", String.join(";", java.util.Arrays.copyOfRange(fields, 7, 12)));
        assertEquals("Distance: 0.01 km", activity.getActionBar().getSubtitle());

        Host.fix(60.1702, 24.9387, 1);
        // A slow reading warns in the subtitle and appends nothing; the sleep gives the writer
        // time to show that no line arrives.
        assertEquals("Low speed!", activity.getActionBar().getSubtitle());
        Thread.sleep(100);
        assertEquals(1, lines(ocular).size());

        startStop();
        assertFalse(activity.recording);
        assertEquals("Road Inventory", activity.getActionBar().getTitle().toString());
        List<String> ueid = lines(Host.dataFile("ueid-"));
        // Splitting with a limit of 9 keeps everything after the eighth separator in one field, so
        // the JSON in field 7 stays whole.
        assertEquals(2, ueid.size());
        String[] session = ueid.get(1).split(";", 9);
        assertEquals("1.0.0", session[0]);
        assertEquals("tester@example.com", session[1]);
        assertTrue(session[4].matches("\\d{14}"));
        assertEquals("morning run", session[6]);
        // The JSON lists the code of each of the five buttons, with 102 for Potholes and empty
        // strings for unassigned ones.
        assertTrue(session[7].contains("\"userConfigurables\":[\"102\",\"\",\"\",\"\",\"\"]"));

        Host.fix(60.1703, 24.9388, 30);
        // After stopping, a new reading does not add to the distance.
        assertEquals("distance grows only while recording", "Distance: 0.01 km", activity.getActionBar().getSubtitle());
    }

    @Test
    public void emailValidation() {
        for (String good : new String[]{"tester@example.com", "a.b-c_d@mail.example.org"}) {
            Settings.ueid = good;
            assertTrue(good, activity.isEmailValid());
        }
        for (String bad : new String[]{"user@domain.com", "", "tester", "tester@example", "tester@Example.com",
                "tester@a.b.c.d"}) {
            Settings.ueid = bad;
            assertFalse(bad, activity.isEmailValid());
        }
    }

    @Test
    public void sessionConfigIsZeroPaddedAndPanelCodesFollowThePanels() throws Exception {
        Host.app().getSharedPreferences(UserConfigPrefs.prefsName, 0).edit()
                .putString("1", "7").putString("2", "42").putString("3", "123").putString("4", "").commit();
        Host.fix(60.1, 24.9, 0);
        // Called directly with comment "c" to build configJson and open ocularWriter, which the
        // test closes at its end.
        RoInMainSwipeTitleActivity.setupSampling(activity, "c");
        assertEquals("[\"007\",\"042\",\"123\",\"\",\"\"]", UserConfigPrefs.configJson.toString());

        SlotHolder.panelA = RoadPanel.ACTIVE;
        SlotHolder.hostA = RoadPanelHost.BAD;
        SlotHolder.panelC = RoadPanel.ACTIVE;
        SlotHolder.hostC = RoadPanelHost.GOOD;
        SlotHolder.panelE = RoadPanel.INACTIVE;
        SlotHolder.hostE = RoadPanelHost.FAIR;
        // Active slots give level codes, BAD as "5" and GOOD as "2"; slot E is empty because its
        // panel is inactive, even with FAIR set.
        assertEquals(java.util.Arrays.asList("5", "", "2", "", ""), activity.ocularWriter.collectSensorStates());
        activity.ocularWriter.close();
    }

    static String decrypt(byte[] aesKey, String line) throws Exception {
        // Rebuilds the app's cipher: the key is the MD5 digest of the raw session key, the IV
        // comes from AesEncryptor.ivBytes, and each line is unwrapped Base64.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(aesKey), "AES"),
                new IvParameterSpec(AesEncryptor.ivBytes));
        return new String(cipher.doFinal(Base64.decode(line, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    @Test
    public void encryptedLinesDecryptToThePlainOnesAndCarryTheWrappedKey() throws Exception {
        // Turned on only around recordSession and switched off again, since Settings is static and
        // would carry over.
        Settings.useEncryption = true;
        LocationLogger logger = Host.recordSession();
        Settings.useEncryption = false;

        String plain = decrypt(logger.keys.aesKey, lines(Host.dataFile("ocular-")).get(0));
        // The decrypted line has the same layout as a plain one, with all five slot fields empty.
        assertTrue(plain, plain.matches("60\\.5;25\\.25;36;0;0;0\\.0;\\d{14};;;;;"));
        String[] ueid = lines(Host.dataFile("ueid-")).get(0).split(";");
        assertTrue(decrypt(logger.keys.aesKey, ueid[7]).contains("\"useEncryption\":true"));
        // Field 8 of the ueid line holds the wrapped session key, which decodes to 128 bytes.
        assertEquals(logger.keys.encryptedAesKeyBase64, ueid[8]);
        assertEquals(128, Base64.decode(ueid[8], Base64.NO_WRAP).length);
    }

    @Test
    public void anEventSavedDuringAnEncryptedSessionLeavesTheSessionKeyAlone() throws Exception {
        Settings.useEncryption = true;
        Host.fix(60.1, 24.9, 0);
        Host.assign(activity.findViewById(R.id.btn_user_config1), "1 Paved roads", "Potholes");
        activity.findViewById(R.id.btn_user_config1).performClick();
        startStop();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // The key is taken before the event is saved, so a replaced key would make the later
        // decrypt fail.
        byte[] sessionKey = activity.ocularWriter.keys.aesKey;
        File ocular = Host.dataFile("ocular-");

        activity.viewPager.setCurrentItem(1, false);
        Host.idle();
        // Creates an event on page 2 with a name and a spinner choice, saves and confirms it, then
        // waits for the event- file line.
        activity.findViewById(R.id.btn_event_create).performClick();
        ((EditText) activity.findViewById(R.id.editText1)).setText("RS-1");
        ((android.widget.Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        Host.idle();
        activity.findViewById(R.id.btn_event_save).performClick();
        Host.idle();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.await(Host.dataFile("event-"), 1);

        Host.fix(60.1001, 24.9001, 10);
        // A reading recorded after the event still decrypts with the captured key.
        assertTrue(decrypt(sessionKey, Host.await(ocular, 1).get(0)).startsWith("60.1001;24.9001;36;"));
        startStop();
        Settings.useEncryption = false;
        // The ueid file shares the ocular file's name apart from the prefix.
        List<String> ueid = lines(new File(ocular.getParent(), ocular.getName().replace("ocular-", "ueid-")));
        String[] closing = ueid.get(ueid.size() - 1).split(";");
        // The closing line's JSON also decrypts with the session key and still reports encryption
        // on.
        assertTrue(decrypt(sessionKey, closing[7]).contains("\"useEncryption\":true"));
    }

    /**
     * Depth-first search that returns the first EditText or null; SettingsTest uses it for the PIN
     * dialog.
     */
    static EditText findEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof android.view.ViewGroup) {
                EditText found = findEditText((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
