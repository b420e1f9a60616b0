/*
 * Robolectric tests of the result screen for pairs whose code is under 100000. They check that a
 * pair picked on the map reaches it with the expected query and that a map pick combines with a
 * typed name on the other side. They also check that a certificate error on the page is settled by
 * the user's answer in a dialog.
 */
package com.valtadex.highwaynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CResultActivityTest {

    @Before
    public void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void mapPickedPairUnder100000ShowsTheResultPage() throws Exception {
        MainActivity a = MainActivityTest.start();
        // One click turns btnFocus to 到着, which is sent as rev_flg=1.
        a.btnFocus.performClick();
        a.btnType.setText("大型車");
        a.btnMonth.setText("03");
        a.btnDay.setText("05");
        a.btnHour.setText("08");
        a.btnMinute.setText("20");
        // 足柄スマート carries code 10120, under 100000, so the search opens CResultActivity rather than
        // ResultActivity.
        GmapActivity g = GmapActivityTest.pickOnMapAt(a, 35.2, 138.7, "足柄スマート", "清水スマート");
        g.findViewById(R.id.btnSearch).performClick();
        GmapActivityTest.returnTo(a, g);

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CResultActivity.class.getName(), intent.getComponent().getClassName());
        CResultActivity c = Robolectric.buildActivity(CResultActivity.class, intent).setup().get();
        WebView web = c.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://search.w-nexco.co.jp/mobile/result.php?si=10120&ei=18550&cartyp=4&year_month="
                + a.btnYear.getText() + "_03&day=05&time=08&min=20&rev_flg=1", url);
        // Jsoup fetches the same URL, and the page text must mention ルート.
        assertTrue(Jsoup.connect(url).get().text().contains("ルート"));
    }

    /** A map-only IC on one side and a typed name on the other: the typed side alone is looked up. */
    @Test
    public void mapOnlyPickWithTheOtherSideTyped() {
        MainActivity a = MainActivityTest.start();
        GmapActivity g = GmapActivityTest.pickOnMapAt(a, 35.2, 138.7, "足柄スマート", null);
        // Back leaves the map with only the origin set, which fills the main screen without
        // starting a search.
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GmapActivityTest.returnTo(a, g);
        Intent typedDestination = MainActivityTest.search(a, null, "御殿場");
        assertEquals(CResultActivity.class.getName(), typedDestination.getComponent().getClassName());
        assertEquals("10120", typedDestination.getStringExtra("ORGCODE"));
        assertEquals("101008", typedDestination.getStringExtra("DSTCODE"));

        // After the swap the map's code 10120 sits in the destination, so a search with only the
        // origin typed keeps it.
        a.btnExchange.performClick();
        // 浜松 matches several names, so a dialog opens instead of a screen and search returns null.
        assertNull(MainActivityTest.search(a, "浜松", null));
        Ui.choose("浜松西");
        Intent typedOrigin = shadowOf(a).getNextStartedActivity();
        assertEquals("101019", typedOrigin.getStringExtra("ORGCODE"));
        assertEquals("10120", typedOrigin.getStringExtra("DSTCODE"));
    }

    @Test
    public void anSslErrorIsPutToTheUser() {
        Intent intent = new Intent().putExtra("ORGCODE", "10120").putExtra("DSTCODE", "18550")
                .putExtra("TYPE", "普通車").putExtra("FOCUS", "0");
        CResultActivity c = Robolectric.buildActivity(CResultActivity.class, intent).setup().get();
        WebView web = c.findViewById(R.id.webView);
        List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The client is called directly with a null SslError, so only the handler's answer
        // matters.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("ssl証明書が正しくありません"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ui.idle runs the work posted by the click before the answers are read.
        Ui.idle();
        assertEquals(Arrays.asList("proceed"), answers);

        // The back key on the question cancels the load.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        Ui.idle();
        assertEquals(Arrays.asList("proceed", "cancel"), answers);
    }
}
