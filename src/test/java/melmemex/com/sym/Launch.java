/*
 * Starts from the launcher intent and follows up to five activity hops. At each hop it builds the
 * activity the intent names, lets the main looper run four simulated seconds, and takes the next
 * intent that activity started. It then draws the last activity's window into a PNG. Every
 * requested permission is granted first, so no screen stops to ask for one.
 */
package melmemex.com.sym;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import melmemex.com.sym.standin.StandIn;

/**
 * The start command (tools/launch.sh; not one of `mvn test`'s tests): starts the server stand-in,
 * grants the app's permissions as a user would, launches LoadingActivity as the system does,
 * follows the screens it opens, prints each and saves a PNG of the last one
 * (target/screenshots/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        StandIn.start();
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        Activity current = null;
        // Stops after five activities or when an activity started none, and current then holds the
        // last one reached.
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            current = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().visible().get();
            // Four simulated seconds give main-thread posts delayed up to that long a chance to
            // run before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            System.out.println("REACHED " + current.getClass().getName());
            intent = shadowOf(current).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so areas the views leave transparent do not come out
        // transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath());
    }
}
