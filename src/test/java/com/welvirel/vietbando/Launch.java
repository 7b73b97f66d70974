/*
 * Runs one Robolectric test that renders the launched main screen with native graphics at 360 by
 * 640 dp and prints its visible texts, for looking at the result rather than asserting anything.
 * Location permission is granted and a fix is fed both before the activity is built and again
 * afterwards, with the main looper drained in between, so a listener registered during startup
 * also gets a fix. The drawn decor view is saved as a PNG, and printTexts walks the view tree.
 */
package com.welvirel.vietbando;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.vietbando.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import webservice.WebServiceReplacement;

/**
 * Starts the app as a user would, in Robolectric (its host): the web-service replacement on
 * 127.0.0.1, a location fix from the platform LocationManager, then App and MainActivity through
 * create, start and resume. Writes target/main-screen.png and prints the texts on screen.
 * Run: mvn -B -ntp test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void run() throws Exception {
        WebServiceReplacement.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity exists, so startup finds the permission already held and
        // does not ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.7757);
        location.setLongitude(106.7004);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second fix, sent after startup's posted work has run, reaches any location listener
        // that registered during that work.
        shadowOf(manager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has already produced; a
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // Creates target if it is missing, because FileOutputStream does not create parent
        // folders.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first walk: a view that is not shown ends the walk for its whole subtree, and each
     * non-empty text is printed in tree order.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
