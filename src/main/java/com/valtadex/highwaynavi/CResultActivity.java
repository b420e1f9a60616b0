/*
 * Reads the pair of codes, the vehicle type, the date and time and the departure or arrival flag
 * from the starting intent. It then loads the fare search result page for them into the screen's
 * web view, keeps navigation inside it and hands certificate errors to SslAlertDialog.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Result screen for a pair with a code under 100000. It shows the fare search result page for the
 * pair in a web view, with the same query that ResultActivity sends first.
 */
public class CResultActivity extends Activity {
	String orgcode,dstcode,type,year,month,day,hour,minute,focus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		Intent intent = getIntent();
		orgcode = intent.getStringExtra("ORGCODE");
		dstcode = intent.getStringExtra("DSTCODE");
		year = intent.getStringExtra("YEAR");
		month = intent.getStringExtra("MONTH");
		day = intent.getStringExtra("DAY");
		hour = intent.getStringExtra("HOUR");
		minute = intent.getStringExtra("MINUTE");
		focus = intent.getStringExtra("FOCUS");
		// The TYPE extra must be present, or equals is called on null. 普通車, 中型車, 大型車 and 特大車 map
		// to cartyp 2 to 5, and any other label maps to 1; for example 大型車 gives cartyp=4.
		if (intent.getStringExtra("TYPE").equals("普通車")){type="2";}
		else if (intent.getStringExtra("TYPE").equals("中型車")){type="3";}
		else if (intent.getStringExtra("TYPE").equals("大型車")){type="4";}
		else if (intent.getStringExtra("TYPE").equals("特大車")){type="5";}
		else {type="1";}

		WebView webView = (WebView) findViewById(R.id.webView);
		//■ページ遷移もWebView内で行う
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The dialog receives the handler, so the user's answer decides whether the load
				// proceeds or is cancelled.
				new SslAlertDialog(handler, CResultActivity.this).show();
			}
		});
		// Year and month share one parameter joined by an underscore, year_month=<year>_<month>,
		// while day, hour, minute and the focus flag each have their own.
		webView.loadUrl("https://search.w-nexco.co.jp/mobile/result.php?"+
				"si="+orgcode+"&ei="+dstcode+"&cartyp="+type+
				"&year_month="+year+"_"+month+"&day="+day+"&time="+hour+"&min="+minute+"&rev_flg="+focus);
	}
}
