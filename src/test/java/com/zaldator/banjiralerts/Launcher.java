/*
 * Runs the app as a program under Robolectric. It takes the point and place name from system
 * properties, starts the backend, sets the device's providers and geocoder answer, and launches
 * Home. It waits until the toolbar shows that place, then prints the screen's text and renders the
 * whole window into a PNG.
 */
package com.zaldator.banjiralerts;

import static com.zaldator.banjiralerts.AppTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import zaldator.banjiralerts.MyActivity;

/**
 * The start command, not a test: starts the backend stand-in, plays the device (location providers
 * on, the fix and the geocoder's place from -Dlat, -Dlng and -Dplace) and launches the app; prints
 * the Home screen's text and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Defaults are the Kuala Lumpur point the Home tests use. A value that is not a number
        // fails here with NumberFormatException.
        double latitude = Double.parseDouble(System.getProperty("lat", "3.1390"));
        double longitude = Double.parseDouble(System.getProperty("lng", "101.6869"));
        String place = System.getProperty("place", "Jalan Tun Razak, Kuala Lumpur");

        BackendServer backend = BackendServer.start(backendPort());
        setProviders(true);
        setPlace(place, "");
        MyActivity activity = launchHome(latitude, longitude);
        // Waiting for the place title means the reply has been drawn before the text and picture
        // are taken.
        waitUntil(() -> ((Toolbar) activity.findViewById(R.id.location_toolbar)).getTitle().toString().equals(place));

        View screen = activity.getWindow().getDecorView();
        // Each run of newlines becomes one, so empty entries vanish from the printout.
        String text = textOf(activity.findViewById(R.id.frame_container)).replaceAll("\n+", "\n");
        System.out.println("----- screen -----\n" + text + "------------------");
        // The window size comes from the qualifiers: 360 by 1000 dp at xhdpi (2x) gives 720 by
        // 2000 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        backend.stop();
    }
}
