package com.obtabex.roadinventory;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import app.dialogs.AppUtils;
import server.ApiServer;

/**
 * The start: Robolectric is the app's host. This does the host's part and no more (permissions,
 * GPS on with a fix, the stand-in server of stubs/), starts the launcher activity, accepts the EULA
 * as a user does, starts the app again (the update check runs on a start after the EULA), writes a
 * screenshot of each page to target/ and prints what the action bar and the pages show.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.install();
        ApiServer server = Host.server(AppUtils.getAppVersionName(Host.app()));
        Host.fix(60.1699, 24.9384, 0);
        ActivityController<RoInMainSwipeTitleActivity> first = Host.launch();
        if (Host.dialog() != null && Host.dialog().isShowing()) {
            System.out.println("EULA: " + Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
            Host.press(DialogInterface.BUTTON_POSITIVE);
        }
        first.pause().stop().destroy();

        RoInMainSwipeTitleActivity activity = Host.launch().get();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("update"));
        System.out.println("Update check: " + ShadowToast.getTextOfLatestToast());
        server.stop();
        Host.fix(60.1700, 24.9385, 0);

        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
        for (int page = 0; page < activity.pagerAdapter.getCount(); page++) {
            activity.viewPager.setCurrentItem(page, false);
            Host.idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = "target/page-" + (page + 1) + ".png";
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Page " + (page + 1) + ": " + activity.pagerAdapter.getPageTitle(page) + " -> " + file);
        }
    }
}
