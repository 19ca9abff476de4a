package com.obtabex.roadinventory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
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
        delete(new File(StoragePaths.ROAD_ROOT_DIR));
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
