package com.landelia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.landelia.app.retrofit.ApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: the stand-in server, then the manifest's launcher activity under Robolectric,
 * with AppHost playing Android's part. Each screen the app reaches is printed (title and the texts
 * it shows) once it has settled, and drawn to target/screens/. Run by the README's start command;
 * the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void startTheApp() throws Exception {
        TestServer.start();
        System.out.println("Stand-in server at " + ApiConstants.BASE_URL);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);

        AppHost host = new AppHost();
        host.launch(launcher);
        // Android tells a receiver of connectivity changes the current state when it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        File screens = new File("target/screens");
        screens.mkdirs();
        // a screen is shown once it stayed on top for one turn; the run ends when the screen
        // shown stays for four more turns (or after 30 s)
        Activity last = null;
        Activity shown = null;
        int quiet = 0;
        int count = 0;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && quiet < 4) {
            host.run(500);
            Activity now = host.top();
            if (now == null) {
                break;
            }
            if (now == shown) {
                quiet++;
            } else if (now == last) {
                shown = now;
                quiet = 0;
                count++;
                System.out.println();
                System.out.println("== " + now.getClass().getSimpleName() + ": " + AppHost.title(now));
                for (String text : AppHost.texts(now)) {
                    System.out.println("   " + text);
                }
                File png = new File(screens, String.format("%02d-%s.png", count, now.getClass().getSimpleName()));
                draw(now, png);
                System.out.println("   (drawn to " + png.getPath() + ")");
            }
            last = now;
        }
        for (Intent intent : host.outside) {
            System.out.println("asked another app for: " + intent);
        }
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
