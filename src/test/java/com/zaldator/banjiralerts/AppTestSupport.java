package com.zaldator.banjiralerts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import zaldator.banjiralerts.MyActivity;

/**
 * Plays the device for the tests: the backend stand-in on the port of the app's server setting,
 * location providers, a fix, the geocoder's answer, and waiting for replies on the main thread.
 * A test that extends it has the backend running, the providers on and the geocoder naming
 * Jalan Tun Razak, Kuala Lumpur.
 */
public class AppTestSupport {

    protected BackendServer backend;
    private HttpServer standIn;

    @Before
    public void startBackendAndDevice() throws Exception {
        backend = startBackend();
        setProviders(true);
        setPlace("Jalan Tun Razak, Kuala Lumpur", "Wilayah Persekutuan");
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (standIn != null) {
            standIn.stop(0);
        }
    }

    /** In the backend's place: a server that answers every call with this reply, after a delay. */
    public void answerEveryCall(String reply, long delayMillis) throws IOException {
        backend.stop();
        standIn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), backendPort()), 0);
        standIn.createContext("/", exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        standIn.start();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static BackendServer startBackend() throws Exception {
        ShadowLog.stream = System.out;
        return BackendServer.start(backendPort());
    }

    public static int backendPort() {
        return Uri.parse(context().getString(R.string.parse_server_url)).getPort();
    }

    public static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setProviders(boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    public static void turnNetworkOff() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The geocoder names every point with this place. */
    public static void setPlace(String addressLine, String state) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setAdminArea(state);
        address.setCountryName("Malaysia");
        ShadowPlaceGeocoder.place = Collections.singletonList(address);
    }

    public static void giveFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Runs the main thread until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
        fail("Timed out waiting");
    }

    /** Runs the main thread for the given time, for replies that change nothing to wait for. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Every text shown under the view, one line each. */
    public static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Starts the app, gives the fix and waits until Home shows its three cards. */
    public static MyActivity launchHome(double latitude, double longitude) {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        giveFix(latitude, longitude);
        waitUntil(() -> cardCount(activity) == 3);
        return activity;
    }

    /** Waits until the geocoder's address has replaced the location toolbar's placeholder title. */
    public static void waitForAddress(Activity activity) {
        waitUntil(() -> !((Toolbar) activity.findViewById(R.id.location_toolbar)).getTitle().toString().startsWith("Obtaining"));
    }

    /** Puts the older tree's copy of a screen where the drawer puts the newer one. */
    public static void showInFrame(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
    }

    public static int cardCount(Activity activity) {
        LinearLayout items = (LinearLayout) activity.findViewById(R.id.item_container);
        return items == null ? -1 : items.getChildCount();
    }
}
