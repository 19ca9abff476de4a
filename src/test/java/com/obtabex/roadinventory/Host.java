package com.obtabex.roadinventory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import app.eventlog.StoragePaths;

/**
 * Does the host's part for tests and the start example: the permissions the manifest asks for at
 * install, a GPS receiver and the device's storage.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A freshly installed app: permissions granted, GPS on, no files left by an earlier run. */
    public static void install() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gps(true);
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        delete(new File(StoragePaths.ROAD_ROOT_DIR));
    }

    /**
     * The system's media scanner, which the framework asks to scan a camera's output file of an
     * app that targets an SDK below 30; it answers with the file's own Uri.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void gps(boolean on) {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static void acceptEula() {
        app().getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
    }

    public static ActivityController<RoInMainSwipeTitleActivity> launch() {
        ActivityController<RoInMainSwipeTitleActivity> controller =
                Robolectric.buildActivity(RoInMainSwipeTitleActivity.class).setup();
        idle();
        return controller;
    }

    /** A fresh install started with the EULA accepted earlier and this process's update check done. */
    public static ActivityController<RoInMainSwipeTitleActivity> launchAccepted() {
        install();
        acceptEula();
        RoInMainSwipeTitleActivity.updateChecked = true;
        return launch();
    }

    /** The GPS receiver reports a fix, a second after the last one (the app asks for one a second); speed in m/s. */
    public static void fix(double lat, double lng, float speed) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on top, as a user does. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Picks the item with this title from the context menu on top, as a user taps it. */
    public static void choose(String title) {
        ListView list = dialog().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((MenuItem) adapter.getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Long-presses a parameter button and picks a category, then one of its entries. */
    public static void assign(View button, String category, String entry) {
        button.performLongClick();
        idle();
        choose(category);
        choose(entry);
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the stand-in server of stubs/ where the app's URLs point (api.example, port 443). */
    public static ApiServer server(String version) throws Exception {
        File uploads = Files.createTempDirectory("uploads").toFile();
        return new ApiServer(443, new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray(), uploads, version).start();
    }

    /** Writes one fix of a session, ocular and ueid files, through the app's own writer. */
    public static app.eventlog.LocationLogger recordSession() {
        app.eventlog.EventData session = new app.eventlog.EventData();
        session.location = new Location(LocationManager.GPS_PROVIDER);
        session.location.setLatitude(60.5);
        session.location.setLongitude(25.25);
        session.location.setSpeed(10);
        session.userId = "";
        app.eventlog.LocationLogger logger = new app.eventlog.LocationLogger(session);
        logger.run();
        logger.close();
        return logger;
    }

    /** Acts as the system for a service the app started: waits for its intent, then runs it. */
    public static void runStartedService(Class<? extends android.app.IntentService> service) throws InterruptedException {
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        Robolectric.buildIntentService(service, started[0]).create().handleIntent();
    }

    /** The one file in the data folder whose name starts with this prefix. */
    public static File dataFile(String prefix) {
        File[] files = new File(StoragePaths.inventoryDir + "/data").listFiles((dir, name) -> name.startsWith(prefix));
        org.junit.Assert.assertEquals(prefix, 1, files.length);
        return files[0];
    }

    /** Waits until a file the app writes on a background thread has this many lines. */
    public static java.util.List<String> await(File file, int lines) throws InterruptedException {
        await(() -> {
            try {
                return Files.readAllLines(file.toPath()).size() >= lines;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        try {
            return Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
