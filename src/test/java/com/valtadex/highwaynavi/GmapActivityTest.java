/*
 * Robolectric tests of the map screen. They cover moving to the user's location, the location
 * permission request, map type and traffic, and opening the point in another app. They also cover
 * the privacy policy entry, the slide-in panels, interchange markers loaded around the camera
 * centre, place search, and handing picks back to the main screen. The static helpers here are
 * also used by the main and result screen tests to drive a pick from the map into a search. The
 * default locale is saved per instance and restored after each test, because one test changes it.
 */
package com.valtadex.highwaynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.speech.RecognizerIntent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GmapActivityTest {
    /**
     * Both location permissions are granted together and expected together in the permission
     * request.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Locale locale = Locale.getDefault();

    @Before
    public void startServer() {
        StandInServer.ensureStarted();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static GmapActivity open() {
        // setup runs create, start and resume. Ui.idle then runs the work queued on the main
        // looper before the screen is returned.
        GmapActivity g = Robolectric.buildActivity(GmapActivity.class).setup().get();
        Ui.idle();
        return g;
    }

    private static void lastKnownLocation(double lat, double lng) {
        // The permissions are granted first. The fix is stamped with the current time and fed to
        // the location manager before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    private static LatLng centre(GmapActivity g) {
        return g.mMap.getCameraPosition().target;
    }

    @Test
    public void withLocationAllowedTheMapMovesToTheUser() {
        lastKnownLocation(34.7, 137.7);
        GmapActivity g = open();
        assertEquals(34.7, centre(g).latitude, 1e-6);
        assertEquals(137.7, centre(g).longitude, 1e-6);
        assertTrue(g.mMap.isMyLocationEnabled());

        // The camera is moved away at zoom 9 so btnPoint can be seen to recentre on the fix while
        // keeping that zoom.
        g.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35, 139), 9));
        g.findViewById(R.id.btnPoint).performClick();
        assertEquals(34.7, centre(g).latitude, 1e-6);
        assertEquals(9f, g.mMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void locationIsAskedForAndARefusalExplained() {
        // The request can pause the screen before the map is ready.
        Robolectric.buildActivity(GmapActivity.class).create().start().resume().pause();

        GmapActivity g = open();
        assertEquals(2, shadowOf(g).getLastRequestedPermission().requestedPermissions.length);
        // Request code 101 with both permissions denied brings up the explanation dialog.
        g.onRequestPermissionsResult(101, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("パーミッションの追加説明", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void mapTypeTrafficAndOpenInAnotherApp() {
        GmapActivity g = open();
        g.findViewById(R.id.btnMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, g.mMap.getMapType());
        g.findViewById(R.id.btnMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.mMap.getMapType());
        g.findViewById(R.id.btnTraffic).performClick();
        assertTrue(g.mMap.isTrafficEnabled());

        // With no camera change, the intent carries the default centre and zoom 12.
        g.findViewById(R.id.btnIntent).performClick();
        Intent geo = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:35.681535,139.765357?z=12.0", geo.getDataString());
    }

    @Test
    public void privacyPolicyOnlyInJapanese() {
        // Under the US locale btnApps is hidden. Under Japan it shows and, once its dialog is
        // confirmed, opens the policy page.
        Locale.setDefault(Locale.US);
        assertEquals(View.GONE, open().findViewById(R.id.btnApps).getVisibility());

        Locale.setDefault(Locale.JAPAN);
        GmapActivity g = open();
        Button apps = g.findViewById(R.id.btnApps);
        assertEquals(View.VISIBLE, apps.getVisibility());
        apps.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("https://apps.roadmaker.example/apps/privacypolicy-jp/", shadowOf(g).getNextStartedActivity().getDataString());
    }

    /** Draws the screen once after the time given, as the device does frame by frame. */
    private static void frame(GmapActivity g, long millis) {
        // The main looper clock is advanced and then the whole window is drawn, so animations
        // started by clicks step on as they do on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View root = g.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void slideInPanelsOpenAndClose() {
        GmapActivity g = open();
        // A first frame after 200 ms lets the opening layout settle before the panels are checked.
        frame(g, 200);
        int[][] panels = {{R.id.lnrPlacesearch, R.id.btnOpenPlacesearch, R.id.btnClosePlacesearch},
                {R.id.lnrSettings, R.id.btnOpenSettings, R.id.btnCloseSettings}};
        for (int[] p : panels) {
            View panel = g.findViewById(p[0]);
            assertEquals(View.GONE, panel.getVisibility());
            g.findViewById(p[1]).performClick();
            frame(g, 0);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(View.INVISIBLE, g.findViewById(p[1]).getVisibility());
            g.findViewById(p[2]).performClick();
            frame(g, 0);
            // The second frame comes 1100 ms later, once the closing slide has run. Only then is
            // the panel GONE and its open button visible again.
            frame(g, 1100);
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(View.VISIBLE, g.findViewById(p[1]).getVisibility());
        }
    }

    /** The marker line with this title on the map, once the markers near the centre are in. */
    static TextView marker(GmapActivity g, String title) {
        ViewGroup map = g.findViewById(R.id.map);
        // Markers arrive asynchronously after a camera stop, so the lookup is retried until the
        // title appears.
        Ui.waitUntil(() -> find(map, title) != null);
        return find(map, title);
    }

    private static TextView find(View view, String title) {
        // Returns the first text view under the view whose text equals the title exactly, or null
        // if there is none.
        for (TextView text : Ui.textViews(view)) {
            if (text.getText().toString().equals(title)) {
                return text;
            }
        }
        return null;
    }

    /** Pans the map there, as a user drags it, and lets it settle. */
    static void pan(GmapActivity g, double lat, double lng) {
        // A fixed zoom of 11 makes every pan end in the same view. Ui.idle then runs the
        // camera-stop handling that loads markers near the new centre.
        g.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 11));
        Ui.idle();
    }

    @Test
    public void interchangesNearTheCentreAreDrawnAfterEachCameraStop() {
        GmapActivity g = open();
        marker(g, "東京");
        // The first load around the starting centre brings 高井戸 but not 厚木.
        assertTrue(find(g.findViewById(R.id.map), "高井戸") != null);
        assertTrue(find(g.findViewById(R.id.map), "厚木") == null);

        pan(g, 35.3, 139.0);
        marker(g, "足柄スマート");
        marker(g, "箱根ターンパイク");
    }

    @Test
    public void atMost300MarkersAreKept() {
        GmapActivity g = open();
        marker(g, "東京");
        int expected = g.markers.size();
        for (int stop = 0; stop < 17; stop++) {
            // 20 points stand near this centre.
            pan(g, 35.3, 139.0 + stop * 1e-4);
            // Before each stop adds its 20 markers, the list is trimmed to 300. Starting from 20,
            // the counts run 40, 60 and so on up to 300 after 14 stops, then 320 on every later
            // stop. From any start, 17 stops therefore end at 320.
            expected = Math.min(expected, 300) + 20;
            final int size = expected;
            Ui.waitUntil(() -> g.markers.size() == size);
        }
        assertEquals(320, g.markers.size());
        // The map shows its markers as lines in a list: the trimmed ones are gone from it.
        ViewGroup map = g.findViewById(R.id.map);
        // The first child's first child of the map view holds one row per kept marker.
        assertEquals(320, ((ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void tollRoadMarkerOpensItsFareTable() {
        GmapActivity g = open();
        pan(g, 35.3, 139.0);
        // A toll road marker opens a choice dialog, and its web entry opens that road's fare table
        // page.
        marker(g, "箱根ターンパイク").performClick();
        Ui.choose("料金表を表示(WEB)");
        Intent table = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, table.getAction());
        assertEquals("https://www.roadmaker.example/toll/hakone-turnpike.html", table.getDataString());
    }

    /** Opens the map from the main screen, taps two interchanges as origin and destination. */
    static GmapActivity pickOnMap(MainActivity a, String origin, String destination) {
        // Uses the map's default centre, the same point the btnIntent test sees in its geo intent.
        return pickOnMapAt(a, 35.681535, 139.765357, origin, destination);
    }

    /** The same, with the map panned to that point first; a null destination is left unset. */
    static GmapActivity pickOnMapAt(MainActivity a, double lat, double lng, String origin, String destination) {
        // Granting first lets the map open with location allowed and no permission dialog in the
        // way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        a.btnMap.performClick();
        // The map screen is built from the intent the main screen just started, so its result can
        // go back through returnTo.
        GmapActivity g = Robolectric.buildActivity(GmapActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Ui.idle();
        pan(g, lat, lng);
        // Each marker click opens a dialog. Choosing 出発ICに設定 or 到着ICに設定 stores that interchange as
        // origin or destination.
        marker(g, origin).performClick();
        Ui.choose("出発ICに設定");
        if (destination != null) {
            marker(g, destination).performClick();
            Ui.choose("到着ICに設定");
        }
        return g;
    }

    /** Hands the map's result back to the main screen, as the system does when the map closes. */
    static void returnTo(MainActivity a, GmapActivity g) {
        // The map must already be finishing. Its result code and intent are then delivered to the
        // main screen as the answer to a GmapActivity request.
        assertTrue(g.isFinishing());
        shadowOf(a).receiveResult(new Intent(a, GmapActivity.class), shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    }

    @Test
    public void searchButtonReturnsThePicksAndSearchesAtOnce() {
        MainActivity a = MainActivityTest.start();
        GmapActivity g = pickOnMap(a, "東京", "横浜青葉");
        // btnSearch closes the map, and the main screen starts the search as soon as it receives
        // the result.
        g.findViewById(R.id.btnSearch).performClick();
        returnTo(a, g);
        assertEquals("東京", a.edtOrigin.getText().toString());
        // The field's tag holds the interchange code, here 101003 for 横浜青葉.
        assertEquals("101003", a.edtDestination.getTag());
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("101001", result.getStringExtra("ORGCODE"));
    }

    @Test
    public void backKeyReturnsThePicksAndOnlyFillsTheFields() {
        MainActivity a = MainActivityTest.start();
        GmapActivity g = pickOnMap(a, "調布", "東京");
        // Back returns the same picks, but the main screen only fills its fields and starts
        // nothing.
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(a, g);
        assertEquals("調布", a.edtOrigin.getText().toString());
        assertEquals("110102", a.edtOrigin.getTag());
        assertEquals("101001", a.edtDestination.getTag());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void placeSearchTypedOrSpoken() {
        GmapActivity g = open();
        g.findViewById(R.id.btnSound).performClick();
        Intent asked = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // Two spoken candidates open a dialog, and the chosen one fills edtArea.
        shadowOf(g).receiveResult(asked, GmapActivity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("ふじさん", "富士山"))));
        Ui.choose("富士山");
        EditText area = g.findViewById(R.id.edtArea);
        assertEquals("富士山", area.getText().toString());
        g.findViewById(R.id.btnMove).performClick();
        // A single match moves the camera to its point at zoom 16.
        Ui.waitUntil(() -> Math.abs(centre(g).latitude - 35.3606) < 1e-6);
        assertEquals(16f, g.mMap.getCameraPosition().zoom, 0f);

        area.setText("名古屋");
        g.findViewById(R.id.btnMove).performClick();
        // Several matches are offered in a dialog, and the chosen place is centred at zoom 16.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("名古屋駅", "名古屋城", "名古屋港"), Ui.items());
        Ui.choose("名古屋港");
        assertEquals(35.0896, centre(g).latitude, 1e-6);
        assertEquals(16f, g.mMap.getCameraPosition().zoom, 0f);

        area.setText("札幌");
        g.findViewById(R.id.btnMove).performClick();
        // A name with no match gives a toast and leaves the camera alone.
        Ui.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
    }
}
