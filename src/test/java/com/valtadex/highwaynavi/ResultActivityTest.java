/*
 * Tests ResultActivity under Robolectric. Each test builds the activity from the same Intent
 * extras MainActivity sends, then keeps running the main looper while the activity's loads post
 * their results. It then reads the route cards' text and checks the fares, distances, times and
 * sort order, the hour steps, and the detail dialog and its share. search builds the Intent, open
 * starts the activity, queried waits for a logged query, and cards waits for the route details;
 * yen and km pull the numbers out of a card's lines.
 */
package com.valtadex.highwaynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Before
    public void startServer() {
        StandInServer.ensureStarted();
    }

    static ResultActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the activity's first load has begun
        // by the time the test holds it.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** Waits until the screen has sent a first result.php query holding this part, as it logs it. */
    static void queried(String part) {
        // This matches any message logged under url1 so far in the test, not only the latest one.
        // The wait therefore passes at once if an earlier query already held the part.
        Ui.waitUntil(() -> ShadowLog.getLogsForTag("url1").stream().anyMatch(log -> log.msg.contains(part)));
    }

    /** The search values MainActivity hands on, for a date and time of the test's choosing. */
    static Intent search(String orgcode, String dstcode, String date, String focus) {
        // The date is split on slash, space or colon, so "2026/12/31 23:30" gives 2026, 12, 31,
        // 23, 30 as year, month, day, hour and minute. The parts stay strings, so a leading zero
        // as in "00" is kept.
        String[] d = date.split("[/ :]");
        return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("ORIGIN", "出発").putExtra("DESTINATION", "到着")
                .putExtra("ORGCODE", orgcode).putExtra("DSTCODE", dstcode)
                .putExtra("YEAR", d[0]).putExtra("MONTH", d[1]).putExtra("DAY", d[2])
                .putExtra("HOUR", d[3]).putExtra("MINUTE", d[4])
                .putExtra("TYPE", "普通車").putExtra("ORDER", "料金").putExtra("FOCUS", focus)
                .putExtra("ONOFF0", "0").putExtra("ROUTE0", "0").putExtra("ONOFF1", "0").putExtra("ROUTE1", "0");
    }

    /** The cards once every route's detail is in: each card's lines of text. */
    static List<List<String>> cards(ResultActivity r) {
        ViewGroup layout = r.findViewById(R.id.lnrResult);
        // Only the first card is checked for the 取得中 placeholder; once it is gone, every card is
        // read.
        Ui.waitUntil(() -> layout.getChildCount() > 0 && !texts(layout.getChildAt(0)).toString().contains("取得中"));
        List<List<String>> cards = new ArrayList<List<String>>();
        // The loop stops one short of the child count, so the layout's last child is left out:
        // four children give three cards.
        for (int i = 0; i < layout.getChildCount() - 1; i++) {
            cards.add(texts(layout.getChildAt(i)));
        }
        return cards;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : Ui.textViews(view)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static int yen(String text) {
        // This takes the first run of digits and commas before 円 and drops the commas, so
        // "12,340円" gives 12340. A line with no match fails the test and reports that line.
        Matcher m = Pattern.compile("([0-9,]+)円").matcher(text);
        assertTrue(text, m.find());
        return Integer.parseInt(m.group(1).replace(",", ""));
    }

    private static double km(String text) {
        // The first number before km is read, so "距離：19.7km" gives 19.7.
        Matcher m = Pattern.compile("([0-9.]+)km").matcher(text);
        assertTrue(text, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void routesAreListedAndShownAsCards() {
        ResultActivity r = open(search("101001", "101024", "2026/12/18 10:00", "0"));
        List<List<String>> cards = cards(r);
        assertEquals(3, cards.size());
        assertEquals(3, r.lstView.getAdapter().getCount());
        for (List<String> card : cards) {
            // title, fare and ETC fare, distance, normal time, predicted time, arrival
            assertTrue(card.toString(), card.get(1).startsWith("通常料金：") && yen(card.get(2)) < yen(card.get(1)));
            assertTrue(card.toString(), card.get(3).startsWith("距離：") && km(card.get(3)) > 290);
            assertTrue(card.toString(), card.get(4).matches("通常走行所要時間：\\d+時間\\d+分 "));
            assertTrue(card.toString(), card.get(5).matches("渋滞予測所要時間：\\d+時間\\d+分 "));
            // The arrival hour must be 13 or 14 for a 10:00 departure.
            assertTrue(card.toString(), card.get(6).matches("渋滞予測到着時刻：1[34]:\\d\\d "));
        }
        // With ORDER 料金, the cards must come in rising fare order.
        assertTrue(yen(cards.get(0).get(1)) <= yen(cards.get(1).get(1)));
        assertTrue(yen(cards.get(1).get(1)) <= yen(cards.get(2).get(1)));
        // FOCUS "0" makes the header read as a departure time.
        assertEquals("出発日時：", r.txtFocus.getText().toString());
    }

    @Test
    public void arrivalTimeReachesTheQueryAndTheHeader() {
        // The Intent comes from MainActivity itself after it switches to arrival time, so the
        // extras are the ones that screen really sends.
        MainActivity a = MainActivityTest.start();
        a.btnFocus.performClick();
        a.btnHour.setText("10");
        a.btnMinute.setText("00");
        MainActivityTest.picked(a, "東京", "101001", "名古屋", "101024");
        a.btnNext.performClick();
        ResultActivity r = open(shadowOf(a).getNextStartedActivity());
        // An arrival time is expected to put rev_flg=1 into the query.
        queried("&time=10&min=00&rev_flg=1");
        assertEquals("到着日時：", r.txtFocus.getText().toString());
        for (List<String> card : cards(r)) {
            // Every route must arrive at exactly the time asked for.
            assertTrue(card.toString(), card.get(6).startsWith("渋滞予測到着時刻：10:00"));
        }
    }

    @Test
    public void oneRouteAndNoRoute() {
        ResultActivity one = open(search("101001", "101004", "2026/12/18 10:00", "0"));
        List<List<String>> cards = cards(one);
        assertEquals(1, cards.size());
        assertEquals(19.7, km(cards.get(0).get(3)), 0.01);
        // A trip shorter than an hour shows minutes only, with no hours part.
        assertTrue(cards.get(0).get(4).matches("通常走行所要時間：\\d+分 "));

        // The toast record is cleared so that the latest toast can only come from the next
        // activity.
        ShadowToast.reset();
        // Setting ONOFF0 to 1 with ROUTE0 G9999 is expected to yield no route.
        Intent none = search("101001", "101024", "2026/12/18 10:00", "0").putExtra("ONOFF0", "1").putExtra("ROUTE0", "G9999");
        open(none);
        Ui.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("経路が見つかりませんでした。"));
    }

    @Test
    public void changeOfOrderReloadsSortedByIt() {
        ResultActivity r = open(search("101001", "101024", "2026/12/18 10:00", "0"));
        // This waits for the first load to finish, so the order change reloads a finished list.
        cards(r);
        r.btnOrder.performClick();
        Ui.choose("距離");
        List<List<String>> cards = cards(r);
        assertEquals("距離", r.btnOrder.getText().toString());
        assertTrue(km(cards.get(0).get(3)) <= km(cards.get(1).get(3)));
        assertTrue(km(cards.get(1).get(3)) <= km(cards.get(2).get(3)));
    }

    @Test
    public void hourStepsCrossDayMonthAndYear() {
        // One hour after 23:30 on 31 December crosses day, month and year into 2027/1/1 at 0:30.
        // The query carries 2027_1 and an unpadded hour of 0.
        ResultActivity r = open(search("101001", "101024", "2026/12/31 23:30", "0"));
        r.btnAfter.performClick();
        assertEquals("2027/1/1 ", r.txtDate.getText().toString());
        assertEquals("0:30", r.txtTime.getText().toString());
        queried("&year_month=2027_1&day=1&time=0&min=30&");
        r.btnBefore.performClick();
        assertEquals("2026/12/31 ", r.txtDate.getText().toString());
        assertEquals("23:30", r.txtTime.getText().toString());
        // This second step back leaves 22:30 on the 31st, which is the last load to be started.
        r.btnBefore.performClick();
        queried("&year_month=2026_12&day=31&time=22&min=30&");
        cards(r);

        // The loads overlapped; once all have ended, only the latest one's cards are shown.
        Ui.waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ResultActivity.class.getName() + "$"))));
        // After all of the loads have ended, there must still be exactly three cards.
        assertEquals(3, cards(r).size());
    }

    @Test
    public void tappingACardShowsTheRouteDetailToShare() {
        ResultActivity r = open(search("101001", "101024", "2026/12/18 10:00", "0"));
        cards(r);
        View card = ((ViewGroup) r.findViewById(R.id.lnrResult)).getChildAt(0);
        card.performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(detail).getMessage().toString();
        // The message starts with the route name and holds the ETC fare and a line starting with
        // 東京.
        assertTrue(text, text.startsWith("東名") && text.contains("ETC料金:") && text.contains("\n東京"));
        detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the button's click start the chooser.
        Ui.idle();
        Intent chooser = shadowOf(r).getNextStartedActivity();
        // The chooser carries the send Intent inside EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        // Before a route's detail is in, the card asks to wait.
        r.routes[0] = null;
        // With routes[0] cleared, the same card now gives a toast instead of the dialog.
        card.performClick();
        assertEquals("計算中です。もうしばらくお待ちください", ShadowToast.getTextOfLatestToast());
    }
}
