package com.obtabex.roadinventory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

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

    /** The GPS receiver reports a fix; speed in m/s. */
    public static void fix(double lat, double lng, float speed) {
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

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static Context context() {
        return app();
    }
}
