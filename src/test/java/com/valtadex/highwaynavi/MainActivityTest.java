/*
 * Robolectric tests of the main search screen. They cover the departure time, vehicle type and
 * order set at start, and the history database. They also cover voice input, swapping origin and
 * destination, the date and time dialogs, the via-road settings and the checks before a search.
 * Further tests cover the pick dialogs by road, prefecture and kana, typed names resolved through
 * dialogs, and the banners of the three screens. History is read and written directly in the app's
 * SQLite file, which is deleted before each test, so every test starts with no history.
 */
package com.valtadex.highwaynavi;

import static com.valtadex.highwaynavi.Ui.choose;
import static com.valtadex.highwaynavi.Ui.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The app's history database, relative to the device root the tests run in. */
    static final String DB = "data/data/com.valtadex.highwaynavi/highwaynavi.db";

    @Before
    public void clearHistory() {
        StandInServer.ensureStarted();
        // StandInServer.ensureStarted runs first, and the file is then deleted, so any rows come
        // only from the current test.
        new File(DB).delete();
    }

    static SQLiteDatabase history() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB, null);
        // The table is created here if missing, so rows can be seeded before the app has opened
        // the database.
        db.execSQL("CREATE TABLE IF NOT EXISTS hHistory(hId INTEGER PRIMARY KEY, hName TEXT, hCode TEXT, hCount Integer)");
        return db;
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String departure(Calendar c) {
        // Formats a time the way the five buttons show it. The month is counted from 1 and the
        // minute is rounded down to a multiple of ten, so 14:37 shows as 14:30.
        return String.format("%04d/%02d/%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) / 10 * 10);
    }

    @Test
    public void startSetsDepartureRestoresTypeAndOrderAndClearsShortCodes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("type", "大型車").putString("order", "距離").commit();
        SQLiteDatabase db = history();
        // A row with a four-digit code is seeded next to a row with a six-digit code.
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('東京','1234',2)");
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('名古屋','104010',1)");
        db.close();

        // The expected departure is ten minutes ahead, rounded down, and is taken both before and
        // after the start so a minute boundary crossed during it is tolerated. At 09:59:59 the
        // value taken before gives 10:00, a value taken after at 10:00:01 gives 10:10, and either
        // display passes.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, 10);
        MainActivity a = start();
        Calendar after = Calendar.getInstance();
        after.add(Calendar.MINUTE, 10);

        assertTrue(a.getApplication() instanceof MyApplication);
        String shown = a.btnYear.getText() + "/" + a.btnMonth.getText() + "/" + a.btnDay.getText() + " "
                + a.btnHour.getText() + ":" + a.btnMinute.getText();
        assertTrue(shown, shown.equals(departure(before)) || shown.equals(departure(after)));
        assertEquals("大型車", a.btnType.getText().toString());
        assertEquals("距離", a.btnOrder.getText().toString());

        Cursor c = history().rawQuery("SELECT count(*) FROM hHistory", null);
        c.moveToFirst();
        // After the start the table is empty, with both seeded rows gone, and an alert about
        // clearing the history data is showing.
        assertEquals(0, c.getInt(0));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("履歴データをクリア"));
    }

    private static int count(String sql) {
        SQLiteDatabase db = history();
        Cursor c = db.rawQuery(sql, null);
        // Reads the first column of the first row, then closes the cursor and the database.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** Both fields hold a name and a code, as after a pick. */
    static void picked(MainActivity a, String origin, String orgcode, String destination, String dstcode) {
        // The tag carries the code a search sends, separately from the shown name.
        a.edtOrigin.setText(origin);
        a.edtOrigin.setTag(orgcode);
        a.edtDestination.setText(destination);
        a.edtDestination.setTag(dstcode);
    }

    @Test
    public void historyListsMostUsedFirstAndItsLastItemDeletesIt() {
        SQLiteDatabase db = history();
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('東京','100010',1)");
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('名古屋','104010',5)");
        db.close();
        MainActivity a = start();

        a.btnDestination.performClick();
        choose("履歴から選択");
        // Entries are ordered by use count, highest first (名古屋 at 5 before 東京 at 1), and the
        // delete entry comes last.
        assertEquals(Arrays.asList("名古屋", "東京", "履歴を削除"), items());
        choose("名古屋");
        assertEquals("名古屋", a.edtDestination.getText().toString());
        assertEquals("104010", a.edtDestination.getTag());

        a.btnOrigin.performClick();
        choose("履歴から選択");
        // The delete entry removes every row and leaves the field empty.
        choose("履歴を削除");
        assertEquals(0, count("SELECT count(*) FROM hHistory"));
        assertEquals("", a.edtOrigin.getText().toString());
    }

    @Test
    public void voiceCandidatesFillOriginDestinationAndBothRoads() {
        MainActivity a = start();
        Button[] mics = {a.btnOriginMic, a.btnDestinationMic, a.btnRoute0Mic, a.btnRoute1Mic};
        EditText[] fields = {a.edtOrigin, a.edtDestination, a.edtRoute0, a.edtRoute1};
        for (int i = 0; i < mics.length; i++) {
            mics[i].performClick();
            Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<String>(Arrays.asList("とうきょう", "東京" + i)));
            shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
            choose("東京" + i);
            assertEquals("東京" + i, fields[i].getText().toString());
        }
        // A name chosen from speech is stored with an empty tag, which clears any code the field
        // held.
        assertEquals("", a.edtOrigin.getTag());
    }

    @Test
    public void voiceWithoutRecognizerSaysSo() {
        MainActivity a = start();
        // checkActivities makes starting an intent that no activity handles fail, as on a device
        // without speech recognition.
        shadowOf(a.getApplication()).checkActivities(true);
        a.btnOriginMic.performClick();
        assertEquals("音声認識に対応してない機種です", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeSwapsNamesCodesAndCnames() {
        MainActivity a = start();
        picked(a, "東京", "100010", "名古屋", "104010");
        a.orgCname = "C1";
        a.dstCname = "C2";
        // The exchange swaps text, tag and the C names together, so each name keeps its code.
        a.btnExchange.performClick();
        assertEquals("名古屋", a.edtOrigin.getText().toString());
        assertEquals("104010", a.edtOrigin.getTag());
        assertEquals("東京", a.edtDestination.getText().toString());
        assertEquals("100010", a.edtDestination.getTag());
        assertEquals("C2", a.orgCname);
        assertEquals("C1", a.dstCname);
    }

    @Test
    public void dateAndTimeDialogsAndDepartureArrivalToggle() {
        MainActivity a = start();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        a.btnYear.setText(String.valueOf(year));
        // btnYear toggles between the current year and the next one.
        a.btnYear.performClick();
        assertEquals(String.valueOf(year + 1), a.btnYear.getText().toString());
        a.btnYear.performClick();
        assertEquals(String.valueOf(year), a.btnYear.getText().toString());
        a.btnMonth.performClick();
        // The month and day dialogs accept 02 and 29 as chosen.
        choose("02");
        a.btnDay.performClick();
        choose("29");
        a.btnHour.performClick();
        choose("23");
        a.btnMinute.performClick();
        choose("50");
        assertEquals("02 29 23 50", a.btnMonth.getText() + " " + a.btnDay.getText() + " "
                + a.btnHour.getText() + " " + a.btnMinute.getText());
        a.btnFocus.performClick();
        assertEquals("到着", a.btnFocus.getText().toString());
        a.btnFocus.performClick();
        assertEquals("出発", a.btnFocus.getText().toString());
    }

    @Test
    public void typeAndOrderAreSavedOnSearchAndRestoredOnNextStart() {
        MainActivity a = start();
        a.btnType.performClick();
        choose("特大車");
        a.btnOrder.performClick();
        choose("時間");
        // Type and order are saved when search is pressed, even though the search stops for the
        // missing origin.
        a.btnNext.performClick();
        assertEquals("出発ICを入力してください。", ShadowToast.getTextOfLatestToast());

        MainActivity next = start();
        assertEquals("特大車", next.btnType.getText().toString());
        assertEquals("時間", next.btnOrder.getText().toString());
    }

    @Test
    public void emptyDestinationStopsTheSearch() {
        MainActivity a = start();
        a.edtOrigin.setText("東京");
        // With a typed origin and an empty destination, the search stops with a toast before any
        // screen opens.
        a.btnNext.performClick();
        assertEquals("到着ICを入力してください。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void viaRoadsReachTheResultQuery() {
        MainActivity a = start();
        a.btnRoute0.performClick();
        // A road pick takes a region and then the road, and the tag holds the road code.
        choose("北陸・信越");
        choose("E17 関越道");
        assertEquals("G1800", a.edtRoute0.getTag());
        a.btnRoute0.performClick();
        choose("関東");
        // A second pick for the same slot replaces the first, so G1850 replaces G1800.
        choose("E1A 新東名");
        assertEquals("G1850", a.edtRoute0.getTag());
        a.btnRoute1.performClick();
        choose("一般道");
        assertEquals("G9999", a.edtRoute1.getTag());
        // One click sets 必ず通る, and a second click moves on to 通らない.
        a.btnONOFF0.performClick();
        assertEquals("必ず通る", a.btnONOFF0.getText().toString());
        a.btnONOFF1.performClick();
        a.btnONOFF1.performClick();
        assertEquals("通らない", a.btnONOFF1.getText().toString());

        picked(a, "東京", "100010", "名古屋", "104010");
        a.btnNext.performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivityTest.open(result);
        // The query sends 必ず通る as pass_c=1 and 通らない as pass_c=2, and each road code gains one more
        // G, so G1850 becomes GG1850.
        ResultActivityTest.queried("&pass_c1=1&pass_r1=GG1850&pass_c2=2&pass_r2=GG9999&");

        // 必ず通る with no road picked still searches.
        MainActivity noRoad = start();
        noRoad.btnONOFF0.performClick();
        picked(noRoad, "東京", "100010", "名古屋", "104010");
        noRoad.btnNext.performClick();
        // With no road picked the ROUTE0 extra is an empty string, and the search still starts.
        assertEquals("", shadowOf(noRoad).getNextStartedActivity().getStringExtra("ROUTE0"));
    }

    @Test
    public void searchWithKnownCodesSavesHistoryAndOpensTheResultScreen() {
        MainActivity a = start();
        picked(a, "東京", "100010", "名古屋", "104010");
        a.btnNext.performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("100010", result.getStringExtra("ORGCODE"));
        assertEquals("104010", result.getStringExtra("DSTCODE"));
        // The first search adds one history row per side, each with count 1.
        assertEquals(2, count("SELECT count(*) FROM hHistory WHERE hCount = 1"));

        a.btnNext.performClick();
        // Searching the same pair again raises the destination's count to 2, read here as hCount -
        // 1 = 1.
        assertEquals(1, count("SELECT hCount - 1 FROM hHistory WHERE hCode = '104010'"));
    }

    @Test
    public void sameInterchangeOnBothSidesIsRefused() {
        MainActivity a = start();
        picked(a, "東京", "100010", "東京", "100010");
        a.btnNext.performClick();
        // Equal codes on both sides stop the search before any history is written.
        assertEquals("出発ICと到着ICが同じです。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, count("SELECT count(*) FROM hHistory"));
    }

    @Test
    public void geoIntentOpensTheMapAtThatPoint() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:35.0,135.5?z=12"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // The geo intent is passed on to the map screen as a request for a result.
        Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GmapActivity.class.getName(), map.getComponent().getClassName());
        GmapActivity g = Robolectric.buildActivity(GmapActivity.class, map).setup().get();
        Ui.idle();
        assertEquals(35.0, g.mMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(135.5, g.mMap.getCameraPosition().target.longitude, 1e-6);
        // The map opens at the point with zoom 14, not the 12 given in the URI.
        assertEquals(14f, g.mMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void backKeyClosesTheApp() {
        MainActivity a = start();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickByRoadPagesThroughTheWholeList() {
        MainActivity a = start();
        a.btnOrigin.performClick();
        choose("道路名から選択");
        choose("関東");
        Ui.waitUntil(() -> items().contains("E1 東名"));
        choose("E1 東名");
        Ui.waitUntil(() -> items().contains("御殿場"));
        // The set drops repeats, so the dialog must list 26 distinct names reaching 小牧, which
        // shows the road's whole list is read.
        assertEquals(26, new java.util.HashSet<String>(items()).size());
        assertTrue(items().contains("小牧"));
        choose("御殿場");
        assertEquals("御殿場", a.edtOrigin.getText().toString());
        assertEquals("101008", a.edtOrigin.getTag());
    }

    @Test
    public void pickByPrefecture() {
        MainActivity a = start();
        a.btnDestination.performClick();
        choose("都道府県から選択");
        choose("東海");
        choose("静岡");
        Ui.waitUntil(() -> items().contains("浜松浜北"));
        // 静岡 lists 21 interchanges.
        assertEquals(21, items().size());
        choose("浜松浜北");
        assertEquals("浜松浜北", a.edtDestination.getText().toString());
        assertEquals("185008", a.edtDestination.getTag());
    }

    @Test
    public void pickByKana() {
        MainActivity a = start();
        a.btnOrigin.performClick();
        choose("五十音順から選択");
        choose("か行");
        choose("こ");
        Ui.waitUntil(() -> items().contains("小牧"));
        // The list for こ holds exactly these four names, in this order.
        assertEquals(Arrays.asList("甲府昭和", "小牧", "小牧東", "御殿場"), items());
        choose("小牧");
        assertEquals("101026", a.edtOrigin.getTag());
    }

    /**
     * Types the names, as a user taps each field and writes in it, and starts the search; a null
     * name leaves that field as it is.
     */
    static Intent search(MainActivity a, String origin, String destination) {
        if (origin != null) {
            // The click comes before setText, as when a user taps the field and then writes.
            a.edtOrigin.performClick();
            a.edtOrigin.setText(origin);
        }
        if (destination != null) {
            a.edtDestination.performClick();
            a.edtDestination.setText(destination);
        }
        a.btnNext.performClick();
        // Typed names are looked up asynchronously, so this waits for a started screen, a toast or
        // a showing dialog. Only a started screen yields an intent; the other two outcomes return
        // null.
        Ui.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void typedNamesThatAreUniqueGoStraightToTheResult() {
        MainActivity a = start();
        Intent result = search(a, "東京", "御殿場");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("101001", result.getStringExtra("ORGCODE"));
        assertEquals("101008", result.getStringExtra("DSTCODE"));
        assertEquals("御殿場", result.getStringExtra("DESTINATION"));
        // Both typed names are added to the history.
        assertEquals(2, count("SELECT count(*) FROM hHistory"));
    }

    @Test
    public void typedNamesThatMatchSeveralAreChosenFromADialog() {
        MainActivity a = start();
        assertNull(search(a, "浜松", "名古屋"));
        // The origin dialog opens first and lists every match for 浜松.
        assertEquals(Arrays.asList("浜松", "浜松西", "浜松浜北"), items());
        choose("浜松西");
        // The destination dialog follows the origin choice, and the search starts once both are
        // chosen.
        choose("名古屋南");
        Intent both = shadowOf(a).getNextStartedActivity();
        assertEquals("101019", both.getStringExtra("ORGCODE"));
        assertEquals("190003", both.getStringExtra("DSTCODE"));

        assertNull(search(a, "浜松", "東京"));
        // When only the origin is ambiguous, the unique destination is kept as typed and its code
        // is sent.
        choose("浜松");
        assertEquals("東京", a.edtDestination.getText().toString());
        assertEquals("101001", shadowOf(a).getNextStartedActivity().getStringExtra("DSTCODE"));

        assertNull(search(a, "御殿場", "清水"));
        // When only the destination is ambiguous, its dialog opens straight away and the origin
        // stays as typed.
        choose("新清水");
        assertEquals("御殿場", a.edtOrigin.getText().toString());
        Intent destinationOnly = shadowOf(a).getNextStartedActivity();
        assertEquals("101008", destinationOnly.getStringExtra("ORGCODE"));
        assertEquals("185003", destinationOnly.getStringExtra("DSTCODE"));
    }

    @Test
    public void typedNamesThatMatchNothingAreRefused() {
        String[][] cases = {{"札幌", "東京", "出発ICを正しく入力してください。"},
                {"東京", "札幌", "到着ICを正しく入力してください。"},
                {"札幌", "函館", "出発ICおよび到着ICを正しく入力してください。"}};
        for (String[] c : cases) {
            MainActivity a = start();
            // Toasts are reset for each case, so the latest one belongs to the current case.
            ShadowToast.reset();
            assertNull(search(a, c[0], c[1]));
            // The message names the side that matched nothing, or both sides.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Refused searches write nothing to the history.
        assertEquals(0, count("SELECT count(*) FROM hHistory"));
    }

    @Test
    public void bannersAreSetUpOnTheThreeScreensAndTheAppGoesOnWithoutAds() {
        MainActivity a = start();
        ResultActivity r = ResultActivityTest.open(ResultActivityTest.search("101001", "101004", "2026/12/18 10:00", "0"));
        GmapActivity g = GmapActivityTest.open();
        // 50 dp in pixels, truncated by the cast: 50 at density 1 and 100 at density 2.
        int height = (int) (50 * a.getResources().getDisplayMetrics().density);
        for (Activity screen : new Activity[]{a, r, g}) {
            android.widget.FrameLayout banner = screen.findViewById(R.id.view_adcontainer);
            // On every screen the banner container holds an AdView as its first child, at that
            // height.
            assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
            assertEquals(height, banner.getLayoutParams().height);
        }
        // The result screen still shows its single card, so it goes on working with no ad loaded.
        assertEquals(1, ResultActivityTest.cards(r).size());
    }
}
