package com.obtabex.roadinventory.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the main activity so the system keeps the process alive while recording; it binds
 * nothing and does no work of its own.
 */
public class StickyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
