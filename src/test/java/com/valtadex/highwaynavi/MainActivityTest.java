package com.valtadex.highwaynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The app's history database, relative to the device root the tests run in. */
    static final String DB = "data/data/com.valtadex.highwaynavi/highwaynavi.db";

    @Before
    public void clearHistory() {
        new File(DB).delete();
    }

    static SQLiteDatabase history() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS hHistory(hId INTEGER PRIMARY KEY, hName TEXT, hCode TEXT, hCount Integer)");
        return db;
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String departure(Calendar c) {
        return String.format("%04d/%02d/%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) / 10 * 10);
    }

    @Test
    public void startSetsDepartureRestoresTypeAndOrderAndClearsShortCodes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("type", "大型車").putString("order", "距離").commit();
        SQLiteDatabase db = history();
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('東京','1234',2)");
        db.execSQL("INSERT INTO hHistory(hName,hCode,hCount) VALUES('名古屋','104010',1)");
        db.close();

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
        assertEquals(0, c.getInt(0));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("履歴データをクリア"));
    }
}
