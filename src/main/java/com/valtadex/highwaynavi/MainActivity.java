/*
 * Collects a toll-road route search (origin and destination interchanges, date and time, vehicle
 * type, sort order and two optional via-road rules) and forwards it to a result screen.
 * Interchange names come from cascading dialogs that scrape remote listing pages with Jsoup on
 * worker threads, from speech recognition, from a SQLite history table or from the map screen's
 * result. Each field keeps its code in its View tag, and the tags and the orgCname/dstCname pair
 * are the state that the dialogs, getCorrectName and setIntent share. getCorrectName resolves any
 * empty tag over the network, asking the user to choose when the page offers several candidates.
 * setPreIntent then shows a loaded interstitial before setIntent records history and starts the
 * result activity, while worker threads reach views only through runnables posted to handler.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends Activity {

    /**
     * Cname of the origin. Only the map result sets it to a real value; every other way of picking
     * or clearing the origin resets it to "", the exchange button swaps it with dstCname, and
     * setIntent passes it on only on the CResultActivity branch.
     */
    String orgCname;
	String dstCname;

    /**
     * Being static, these references are shared by every instance of the activity and are replaced
     * each time onCreate runs.
     */
    public static EditText edtOrigin;
    public static EditText edtDestination;

    /**
     * Route fields keep a road code such as "G1010" in their tag. The tag is "" until a road is
     * picked from the road dialogs.
     */
    EditText edtRoute0;
    EditText edtRoute1;

    Button btnOrigin;
    Button btnOriginMic;
    Button btnDestination;
    Button btnDestinationMic;
    Button btnRoute0;
    Button btnRoute0Mic;
    Button btnRoute1;
    Button btnRoute1Mic;
    Button btnMap;
    Button btnNext;
    Button btnExchange;

    Button btnYear;
    Button btnMonth;
    Button btnDay;
    Button btnHour;
    Button btnMinute;
    Button btnType;
    Button btnOrder;
	Button btnFocus;
    Button btnONOFF0;
    Button btnONOFF1;

	ProgressBar progressBar;

	/**
	 * Created while the framework builds the activity on the main thread, so the Handler binds to
	 * the main looper and runnables that worker threads post to it run on the UI thread.
	 */
	Handler handler = new Handler();


    //■↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓AdMob↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    private InterstitialAd mInterstitialAd;
    private FrameLayout adContainerView;
    private AdView adView;

    public void removeAds() {
    }

    /**
     * Starts the Mobile Ads SDK and registers five device ids from string resources as test
     * devices, so requests from those devices are served test ads. Both bannerInitialize and
     * interstitialInitialize call it before they build a request.
     */
    private void adInitialize() {
        MobileAds.initialize(this.getApplication(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The configuration is global to the SDK, so it applies to the banner and the interstitial
        // requests made after it.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList(getString(R.string.ad_device_test1_id)
                                                        , getString(R.string.ad_device_test2_id)
                                                        , getString(R.string.ad_device_test3_id)
                                                        , getString(R.string.ad_device_test4_id)
                                                        , getString(R.string.ad_device_test5_id)))
                        .build());
    }

    /**
     * Must run after setContentView, because it looks up the ad container in the inflated layout.
     * It first sets the container to 50dp in pixels and then lets loadBanner scale that height to
     * the adaptive banner size.
     */
    private void bannerInitialize() {
        adInitialize();

        adContainerView = (FrameLayout) findViewById(R.id.view_adcontainer);
        ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
        // Converts 50dp to pixels with the screen density, for example 50 × 3.0 = 150px.
        // loadBanner divides this value by 50 again, so the two methods must agree on the 50.
        layoutParams.height = (int) (50 * getResources().getDisplayMetrics().density); //最小50dp
        adContainerView.setLayoutParams(layoutParams);

        // The AdView is built with the application context and added to the container before
        // loadBanner sets its size and requests an ad.
        adView = new AdView(this.getApplication());
        adView.setAdUnitId(this.getString(R.string.ad_unit_banner1_id));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * Sizes the container from the adaptive banner height, sets the same size on the AdView and
     * starts an asynchronous ad request. The AdView's size is set before loadAd is called.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.view_adcontainer);
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        // Dividing by 50 recovers pixels per dp, and multiplying by the ad height in dp gives
        // pixels. Example: a 150px container at density 3.0 with a 60dp ad gives 150 / 50 × 60 =
        // 180px.
        params.height = (int) (params.height / 50d * adSize.getHeight());
        adContainer.setLayoutParams(params);

        // Set the adSize for the AdView.★ 設定
        adView.setAdSize(adSize);
        // Create an ad request.★ 初期化
        AdRequest adRequest = new AdRequest.Builder()
                    .build();
        // Start loading the ad in the background.★ 開始
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive banner size whose width is the full screen width in dp, for the
     * orientation the device is in at the moment of the call.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp, truncated by the cast; for example 1080px at density
        // 2.625 gives 411dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts an asynchronous interstitial load. The result arrives later in the callback, so a
     * search started before the load ends goes on without an ad.
     */
    private void interstitialInitialize() {
        adInitialize();

        AdRequest adRequest = new AdRequest.Builder()
                    .build();

        InterstitialAd.load(this, this.getString(R.string.ad_unit_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The full-screen callback is attached as soon as the ad arrives, so that whatever
                // happens when the ad is shown still leads on to setIntent.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    /** Called when fullscreen content is dismissed. */
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // Dismissal resumes the search that setPreIntent postponed, so the result
                        // screen opens only after the ad is closed.
                        setIntent();
                    }

                    /** Called when fullscreen content failed to show. */
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        // A show failure continues the same way, so a broken ad cannot stop the
                        // search.
                        setIntent();
                    }

                    /** Called when fullscreen content is shown. */
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }
    //■↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑AdMob↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑


    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
	//onCreate
    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Creating the activity binds the views, restores the saved type and order, prepares the
        // history table, opens the map at once for a geo: VIEW intent, installs all listeners and
        // finally checks the history rows for short codes.
        super.onCreate(savedInstanceState);

		//キーボードを常に隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //■XMLファイルとの関連付け
        setContentView(R.layout.activity_main);
        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
        //■各XMLとの関連付けの記述
        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■

        //■Banner↓ここを呼べば広告表示
        this.bannerInitialize();
        //■Interstitial 検索時に表示する広告を読み込む
        this.interstitialInitialize();

        //■履歴データベースが存在しない場合作成
        String phistoryDBPathstr = "data/data/" + this.getPackageName() + "/highwaynavi.db";
        // Opening and closing at once only makes sure the database file exists; the table itself
        // is created a little further down.
        SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null).close();

        // Every listener and helper below reads these fields, so they are bound before any
        // listener is installed. Each cast throws ClassCastException if the layout declares
        // another view type for that id.
        btnOrigin 				 = (Button) findViewById(R.id.btnOrigin);
        btnOriginMic 			 = (Button) findViewById(R.id.btnOriginMic);
        btnDestination 			 = (Button) findViewById(R.id.btnDestination);
        btnDestinationMic 		 = (Button) findViewById(R.id.btnDestinationMic);
        btnNext 		 		 = (Button) findViewById(R.id.btnNext);
        btnMap 		 			 = (Button) findViewById(R.id.btnMap);
        btnExchange 		 	 = (Button) findViewById(R.id.btnExchange);
        btnRoute0				 = (Button) findViewById(R.id.btnRoute0);
        btnRoute1				 = (Button) findViewById(R.id.btnRoute1);
        btnRoute0Mic 			 = (Button) findViewById(R.id.btnRoute0Mic);
        btnRoute1Mic 			 = (Button) findViewById(R.id.btnRoute1Mic);

        btnYear					 = (Button) findViewById(R.id.btnYear);
        btnMonth 				 = (Button) findViewById(R.id.btnMonth);
        btnDay 					 = (Button) findViewById(R.id.btnDay);
        btnHour 				 = (Button) findViewById(R.id.btnHour);
        btnMinute 				 = (Button) findViewById(R.id.btnMinute);
        btnType 				 = (Button) findViewById(R.id.btnType);
        btnOrder 				 = (Button) findViewById(R.id.btnOrder);
		btnFocus				 = (Button) findViewById(R.id.btnFocus);
        btnONOFF0 				 = (Button) findViewById(R.id.btnONOFF0);
        btnONOFF1 			 	 = (Button) findViewById(R.id.btnONOFF1);
		
        edtOrigin 				 = (EditText) findViewById(R.id.edtOrigin);
        edtDestination 			 = (EditText) findViewById(R.id.edtDestination);
        edtRoute0 			 	 = (EditText) findViewById(R.id.edtRoute0);
        edtRoute1 			 	 = (EditText) findViewById(R.id.edtRoute1);

        //■IC番号格納のタグの初期化
        edtOrigin.setTag("");
        // An empty tag means that no code is known for the field. getCorrectName then sends the
        // typed name instead of a code, and the tags must be numeric by the time setIntent parses
        // them.
        edtDestination.setTag("");
        edtRoute0.setTag("");
        edtRoute1.setTag("");
		
		// The bar is shown before each network lookup and hidden in the posted runnables, both on
		// success and on IOException.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //■同名IC判定
        orgCname = "";
        // Both start empty, so a search made without the map sends "" as ORGCNAME and DSTCNAME.
        dstCname = "";

        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
        //■各部品にデフォルトを表示する処理
        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■

        //■日付・時間の初期化
        Calendar pnow = Calendar.getInstance();
        // The default departure is ten minutes from now, with the minute rounded down to a
        // multiple of ten so that it matches the minute dialog's items. Example: 14:57 plus 10
        // minutes is 15:07, shown as hour "15" and minute "00".
        pnow.add(Calendar.MINUTE, 10); //☆10分後とする
        btnYear.setText(String.format("%1$04d", pnow.get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so 1 is added to show January as "01".
        btnMonth.setText(String.format("%1$02d", pnow.get(Calendar.MONTH) + 1));
        btnDay.setText(String.format("%1$02d", pnow.get(Calendar.DAY_OF_MONTH)));
        btnHour.setText(String.format("%1$02d", pnow.get(Calendar.HOUR_OF_DAY)));
        // Integer division truncates: 37 / 10 × 10 = 30, and 7 / 10 × 10 = 0, which is shown as
        // "00".
        btnMinute.setText(String.format("%1$02d", pnow.get(Calendar.MINUTE) / 10 * 10));

        //■値段・距離
        getPreference(); //保存している設定を取得

        //■履歴データベースへの接続
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null);
        // IF NOT EXISTS lets this run on every launch. An INTEGER PRIMARY KEY column aliases
        // SQLite's rowid, so inserts that omit hId still get a fresh id.
        db.execSQL("CREATE TABLE IF NOT EXISTS hHistory(" +
					"hId INTEGER PRIMARY KEY " +
					",hName TEXT " +
					",hCode TEXT" +
					",hCount Integer" +
					")");
        
        //■hCnameの追加
        try {
            // Once the column exists, ALTER TABLE throws SQLException; the empty catch turns this
            // into a change that takes effect on the first launch only and is skipped quietly
            // afterwards.
            db.execSQL("ALTER TABLE " + "hHistory" + " ADD COLUMN " + "hCname" + " TEXT;");
        } catch (SQLException e) { }
        // The database is closed here and reopened by each history method, so no connection is
        // held across the activity's lifetime.
        db.close();
		
		//■geo:インテントで起動された場合は地図画面へ
		Intent intentget = getIntent(); 
		// Only a VIEW intent goes to the map screen; a normal launch skips this block and keeps
		// the form.
		if (intentget != null) {
            String action = intentget.getAction();
			if(Intent.ACTION_VIEW.equals(action)){

				Uri uri = intentget.getData();
				//geo:35.66270739,139.67183426?q=渋谷
				//geo:35.66270739,139.67183426,20?q=渋谷
				String[] geodata = uri.toString().split("\\?");
				// Example "geo:35.5,139.7,20?z=12": splitting on "?" gives "geo:35.5,139.7,20" and
				// "z=12". Turning ":" into "," and splitting gives "geo", "35.5", "139.7", "20",
				// so index 1 is latitude, index 2 is longitude and any third value is ignored.
				String[] latlng = geodata[0].replace(":",",").split(",");
				// Degrees are scaled by one million and truncated to whole numbers, for example
				// 35.66270739 becomes "35662707", and the map screen receives them as strings.
				String sLat = String.valueOf((int)(Double.parseDouble(latlng[1]) * 1E6));
				String sLng = String.valueOf((int)(Double.parseDouble(latlng[2]) * 1E6));
				int zoom = 16;
				// The query is split on "=" and only the key "z" is read. "q=..." leaves zoom at
				// 16, and a value that fails to parse also leaves 16, since the catch swallows the
				// error.
				if (geodata.length != 1) {
                    String[] query = geodata[1].split("=");
                    if(query[0].equals("z")){
                        try {
                            zoom = (int)Double.parseDouble(query[1]);
                        } catch (Exception e2) {
                        }
                    }
				}

				Intent nextIntent = new Intent(getApplicationContext(), GmapActivity.class);
                nextIntent.putExtra("LAT",sLat);
                nextIntent.putExtra("LNG",sLng);
                // The map receives the zoom plus 2, so the default 16 arrives as "18" and "z=12"
                // arrives as "14".
                nextIntent.putExtra("ZOOM",String.valueOf(zoom + 2));
                // Request code 100 routes the map's reply to the matching branch of
                // onActivityResult, which fills the fields and may start the search.
                startActivityForResult(nextIntent, 100);//画面切替
			}
		}

        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
        //■各部品にイベントリスナを設定する処理
        //■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■

        //■音声認識
        //１．音声認識のパラメータを設定する
        //２．Intentを発行して音声認識を実行する
        //３．onActivityResultで戻ってきた値を表示をする
        ///////////////////////////////
        //■Origin
        btnOriginMic.setOnClickListener(new View.OnClickListener() {
            // The old code and Cname are cleared first because the recognized text replaces the
            // name and would no longer match them. Request code 0 brings the candidates back to
            // onActivityResult, and a device with no recognizer gets a toast instead.
            public void onClick(View view) {
                try {
                    edtOrigin.setTag("");
                    orgCname = "";
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "出発IC名");
                    startActivityForResult(intent, 0);//onActivityResultへ
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(MainActivity.this, "音声認識に対応してない機種です", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ///////////////////////////////
        //■Destination
    	btnDestinationMic
        	.setOnClickListener(new View.OnClickListener() {
	            // Same flow as the origin microphone, clearing the destination's code and Cname
	            // and using request code 1.
	            public void onClick(View view) {
	                try {
                        edtDestination.setTag("");
                        dstCname = "";
	                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "到着IC名");
	                    startActivityForResult(intent, 1);//onActivityResultへ
	                } catch (ActivityNotFoundException a) {
	                    Toast.makeText(MainActivity.this, "音声認識に対応してない機種です", Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
        );
        ///////////////////////////////
        //■Map
        btnMap.setOnClickListener(new View.OnClickListener() {
            // Uses request code 100 like the geo: intent, so both kinds of map return share one
            // branch in onActivityResult.
            public void onClick(View view) {
                //■画面切り替え
                Intent intent = new Intent(getApplicationContext(), GmapActivity.class);
                startActivityForResult(intent, 100);//画面切替
            }
        });
        ///////////////////////////////
        //■DoIt!
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The type and order are saved before the lookup, so they persist even when the
                // search later stops on an error.
                setPreference();
                getCorrectName();
            }
        });
        ///////////////////////////////
        //■Exchange
        btnExchange.setOnClickListener(new View.OnClickListener() {
            // Text, tag and Cname are swapped together, so each name keeps its own code; swapping
            // only the text would pair each name with the other field's code.
            public void onClick(View view) {
                //■ICの場所交換
                String orgstr = edtOrigin.getText().toString();
                edtOrigin.setText(edtDestination.getText().toString());
                edtDestination.setText(orgstr);
                //■IC番号交換
                orgstr = edtOrigin.getTag().toString();
                edtOrigin.setTag(edtDestination.getTag().toString());
                edtDestination.setTag(orgstr);
                //■ICID交換
                orgstr = orgCname;
                orgCname = dstCname;
                dstCname = orgstr;

            }
        });
        ///////////////////////////////
        //■Origin
        btnOrigin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flag 0 means origin and 1 means destination, and each picker down the chain
                // writes to the field chosen here.
                setICName(0);
            }
        });
        ///////////////////////////////
        //■Destination
        btnDestination.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setICName(1);
            }
        });
        ///////////////////////////////
        //■EditText Origin
        edtOrigin.setOnClickListener(new View.OnClickListener() {
            // Tapping the field clears only its code and Cname and keeps the text, so an edited
            // name is looked up again by getCorrectName.
            public void onClick(View view) {
                edtOrigin.setTag("");
                orgCname = "";
            }
        });
        ///////////////////////////////
        //■EditText Destination
        edtDestination.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edtDestination.setTag("");
                dstCname = "";
            }
        });
        ///////////////////////////////
        //■Year
        btnYear.setOnClickListener(new View.OnClickListener() {
            // Toggles between the current year Y and Y + 1. Any other text, such as a year left
            // over from an older session, resets to Y. The comparison works because a four-digit
            // year looks the same padded or not.
            public void onClick(View view) {
                Calendar pnow = Calendar.getInstance();
                int byear = pnow.get(Calendar.YEAR);
                if (btnYear.getText().toString().equals(String.valueOf(byear))) {
                    btnYear.setText(String.valueOf(byear + 1));
                } else {
                    btnYear.setText(String.valueOf(byear));
                }
            }
        });
        ///////////////////////////////
        //■Month
        btnMonth.setOnClickListener(new View.OnClickListener() {

            // The dialog's position indexes the same array, so the chosen text is always two
            // digits, like the value set in onCreate.
            public void onClick(View v) {
                //■月選択
                final String[] items = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"
                        , "12"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("月").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnMonth.setText(items[which]);
                    }
                }).show();
            }
        });
        ///////////////////////////////
        //■Day
        btnDay.setOnClickListener(new View.OnClickListener() {

            // All 31 days are offered for every month; the chosen text is passed on unchanged as
            // DAY.
            public void onClick(View v) {

                //■日選択
                final String[] items = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"
						, "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"
						, "25", "26", "27", "28", "29", "30", "31"};
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("日").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnDay.setText(items[which]);
                    }
                }).show();

            }
        });
        ///////////////////////////////
        //■Hour
        btnHour.setOnClickListener(new View.OnClickListener() {

            // Hours run from 00 to 23, matching the HOUR_OF_DAY value used in onCreate.
            public void onClick(View v) {

                //■時間選択
                final String[] items = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10"
                        , "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("時").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnHour.setText(items[which]);
                    }
                }).show();
            }
        });
        ///////////////////////////////
        //■Minute
        btnMinute.setOnClickListener(new View.OnClickListener() {

            // Only ten-minute steps are offered, matching the rounding applied to the default time
            // in onCreate.
            public void onClick(View v) {
                //■分選択
                final String[] items = {"00", "10", "20", "30", "40", "50"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("分").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnMinute.setText(items[which]);
                    }
                }).show();
            }
        });
        ///////////////////////////////
        //■Focus
        btnFocus.setOnClickListener(new View.OnClickListener() {

            // setIntent sends FOCUS "1" only when the text is "到着", so any other text counts as
            // "0".
            public void onClick(View v) {
                if(btnFocus.getText().toString().equals("出発")){
                	btnFocus.setText("到着");
                }
                else{
                	btnFocus.setText("出発");
                }
            }
        });
        ///////////////////////////////
        //■Type
        btnType.setOnClickListener(new View.OnClickListener() {

            // The label text itself is what setPreference saves, getPreference restores and
            // setIntent sends as TYPE.
            public void onClick(View v) {
                //■車種選択
                final String[] items = {"軽・二輪", "普通車", "中型車", "大型車", "特大車"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("車種").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnType.setText(items[which]);
                    }
                }).show();
            }
        });
        ///////////////////////////////
        //■Order
        btnOrder.setOnClickListener(new View.OnClickListener() {

			// The label text is saved and restored like the type and is sent unchanged as ORDER.
			public void onClick(View v) {
                //表示順選択
                final String[] items = { "料金", "距離", "時間" };

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this);
                builder.setTitle("表示順").setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                btnOrder.setText(items[which]);
                            }
                        }).show();

            }
        });
        ///////////////////////////////
        //■ONOFF0
        btnONOFF0.setOnClickListener(new View.OnClickListener() {

            // Cycles 指定なし → 必ず通る → 通らない → 指定なし, and any other text also falls back to 指定なし.
            // setIntent maps these three states to "0", "1" and "2".
            public void onClick(View v) {
                if (btnONOFF0.getText().equals("指定なし")) {
                    btnONOFF0.setText("必ず通る");
                } else {
                    if (btnONOFF0.getText().equals("必ず通る")) {
                        btnONOFF0.setText("通らない");
                    } else {
                        btnONOFF0.setText("指定なし");
                    }
                }
            }
        });
        ///////////////////////////////
        //■ONOFF1
        btnONOFF1.setOnClickListener(new View.OnClickListener() {

            // Same three-state cycle for the second via road.
            public void onClick(View v) {
                if (btnONOFF1.getText().equals("指定なし")) {
                    btnONOFF1.setText("必ず通る");
                } else {
                    if (btnONOFF1.getText().equals("必ず通る")) {
                        btnONOFF1.setText("通らない");
                    } else {
                        btnONOFF1.setText("指定なし");
                    }
                }
            }
        });
        ///////////////////////////////
        //■Route0
        btnRoute0.setOnClickListener(new View.OnClickListener() {

            // Item 0 sets the ordinary-road code straight away. Items 1 to 7 pass their own
            // position as the area, so "関東" at position 2 opens getRouteFromArea's list for area
            // 2.
            public void onClick(View v) {
                //■地域選択
                final String[] items = {"一般道", "東北", "関東", "北陸・信越", "東海", "近畿", "中国・四国",
                        "九州"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("選択").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //一般道はG9999
                        if (which == 0) {
                            edtRoute0.setText("一般道");
                            edtRoute0.setTag("G9999");
                        } else {
                            getRouteFromArea(0, which);
                        }
                    }
                }).show();

            }
        });
        ///////////////////////////////
        //■Route1
        btnRoute1.setOnClickListener(new View.OnClickListener() {

            // Same area picker for the second via road, filling edtRoute1 through getRouteFromArea
            // with flag 1.
            public void onClick(View v) {
                //■地域選択
                final String[] items = {"一般道", "東北", "関東", "北陸・信越", "東海", "近畿", "中国・四国",
                        "九州"};

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this);
                builder.setTitle("選択").setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //一般道はG9999
                                if (which == 0) {
                                    edtRoute1.setText("一般道");
                                    edtRoute1.setTag("G9999");
                                } else {
                                    getRouteFromArea(1, which);
                                }
                            }
                        }).show();

            }
        });
        ///////////////////////////////
        //■Route0Mic
        btnRoute0Mic
                .setOnClickListener(new View.OnClickListener() {
                    // Request code 2 writes the recognized text into edtRoute0; its tag is left as
                    // it was, and setIntent sends the tag, not the text.
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(
                                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(
                                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                    "経由道路１");
                            startActivityForResult(intent, 2);
                        } catch (ActivityNotFoundException a) {
                            Toast.makeText(MainActivity.this, "音声認識に対応してない機種です",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        ///////////////////////////////
        //■Route1Mic
        btnRoute1Mic
                .setOnClickListener(new View.OnClickListener() {
                    // Request code 3 does the same for edtRoute1.
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(
                                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(
                                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                    "経由道路２");
                            startActivityForResult(intent, 3);
                        } catch (ActivityNotFoundException a) {
                            Toast.makeText(MainActivity.this, "音声認識に対応してない機種です",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    	//■リニューアルに伴いヒストリーデータベースをクリアする処理 
    	//候補地IDの文字数が短いならクリア
    	cancelHistory();
    
    }
    
    //■Intent結果かGmap座標結果の双方の取得をした後の発信
    private void setPreIntent(){
        // Every lookup path ends here once both tags hold codes. A loaded interstitial is shown
        // first, and its callbacks continue to setIntent.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            setIntent();
        }
    }
    
    //■Intent発信
    private void setIntent() {
    	
    	//ProgressBarを消す
    	progressBar.setVisibility(View.GONE);

        //■IDが存在していないか確認
        int orgtag = Integer.parseInt(edtOrigin.getTag().toString());
        // Both tags must be numeric strings here, because Integer.parseInt throws on "" or on any
        // non-digit text. When both codes are 100000 or more the search goes to ResultActivity.
        // Any pair with a smaller code goes to CResultActivity, which also receives the Cname
        // values.
        int dsttag = Integer.parseInt(edtDestination.getTag().toString());

        //両方のIDが100000以上の場合はResultActivityへ
        //--------------------------------------------------------
        if (orgtag >= 100000 && dsttag >= 100000) {

            //■IDが同じか確認
            if (edtOrigin.getTag().toString().equals(edtDestination.getTag().toString())) {
                // Identical code strings stop here, before any history row is written or any
                // screen starts; the progress bar has already been hidden above.
                Toast.makeText(MainActivity.this, "出発ICと到着ICが同じです。", Toast.LENGTH_SHORT).show();
                return;
            }

            //■ヒストリに保存
            setHistory();

            //■データ渡しとクラス切り替え
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            // Names and codes go out as strings read straight from the fields and their tags.
            intent.putExtra("ORIGIN", edtOrigin.getText().toString());
            intent.putExtra("DESTINATION", edtDestination.getText().toString());
            intent.putExtra("ORGCODE", edtOrigin.getTag().toString());
            intent.putExtra("DSTCODE", edtDestination.getTag().toString());

            //■データ渡し
            intent.putExtra("YEAR", btnYear.getText());
            // getText returns a CharSequence, so these extras are stored through the CharSequence
            // overload of putExtra rather than as String.
            intent.putExtra("MONTH", btnMonth.getText());
            intent.putExtra("DAY", btnDay.getText());
            intent.putExtra("HOUR", btnHour.getText());
            intent.putExtra("MINUTE", btnMinute.getText());
            intent.putExtra("TYPE", btnType.getText());
            intent.putExtra("ORDER", btnOrder.getText());
            // Example: "到着" gives "1"; "出発" or any other text gives "0".
            intent.putExtra("FOCUS", btnFocus.getText().equals("到着") ? "1" : "0");

            //btnONOFF0
            if (btnONOFF0.getText().equals("指定なし")) {
                // 指定なし sends "0" for both mode and road, whatever the road field holds. Otherwise
                // the mode is "1" or "2" and the road is the tag, which is "" when no road was
                // picked. Example: 必ず通る with "E1 東名" picked from area 2 gives ONOFF0 "1" and
                // ROUTE0 "G1010".
                intent.putExtra("ONOFF0", "0");
                intent.putExtra("ROUTE0", "0");
            } else if (btnONOFF0.getText().equals("必ず通る")) {
                intent.putExtra("ONOFF0", "1");
                intent.putExtra("ROUTE0", edtRoute0.getTag().toString());
            } else {
                intent.putExtra("ONOFF0", "2");
                intent.putExtra("ROUTE0", edtRoute0.getTag().toString());
            }
            //btnONOFF1
            if (btnONOFF1.getText().equals("指定なし")) {
                // The same mapping for the second via road.
                intent.putExtra("ONOFF1", "0");
                intent.putExtra("ROUTE1", "0");
            } else if (btnONOFF1.getText().equals("必ず通る")) {
                intent.putExtra("ONOFF1", "1");
                intent.putExtra("ROUTE1", edtRoute1.getTag().toString());
            } else {
                intent.putExtra("ONOFF1", "2");
                intent.putExtra("ROUTE1", edtRoute1.getTag().toString());
            }

            // Started without a request code, so nothing comes back and the form keeps its values.
            startActivity(intent);
        }
        else {
            //■IDが同じか確認
            if (orgtag == dsttag) {
                // This branch handles any pair where at least one code is below 100000, for
                // example 5 and 100200. Here the codes are compared as integers.
                Toast.makeText(MainActivity.this, "出発ICと到着ICが同じです。", Toast.LENGTH_SHORT).show();
                return;
            }

            //■ヒストリに保存
            setHistory();

            //■それ以外の場合はCResultActivityへ
            //■データ渡しとクラス切り替え
            Intent intent = new Intent(getApplicationContext(), CResultActivity.class);
            intent.putExtra("ORIGIN", edtOrigin.getText().toString());
            intent.putExtra("DESTINATION", edtDestination.getText().toString());
            intent.putExtra("ORGCODE", edtOrigin.getTag().toString());
            intent.putExtra("DSTCODE", edtDestination.getTag().toString());

            //■データ渡し
            intent.putExtra("ORGCNAME", orgCname);
            intent.putExtra("DSTCNAME", dstCname);

            intent.putExtra("YEAR", btnYear.getText());
            intent.putExtra("MONTH", btnMonth.getText());
            intent.putExtra("DAY", btnDay.getText());
            intent.putExtra("HOUR", btnHour.getText());
            intent.putExtra("MINUTE", btnMinute.getText());
            intent.putExtra("TYPE", btnType.getText());
            intent.putExtra("ORDER", btnOrder.getText());
            intent.putExtra("FOCUS", btnFocus.getText().equals("到着") ? "1" : "0");

            // Via-road settings are not sent on this branch.
            startActivity(intent);
        }
    }

    //■履歴データベースに保存
	private void setHistory() {
        // For each endpoint, counts the rows holding that code: if any exist their hCount is
        // raised by one, otherwise a row is inserted with the current name and a count of 1. An
        // existing row keeps the name it was first stored with.
        Cursor cursori;

        //■履歴データベースが存在しない場合作成
        String phistoryDBPathstr = "data/data/" + this.getPackageName() + "/highwaynavi.db";
        SQLiteDatabase dbi = SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null);

        //出発IC
        //SQLでレコード数を取得
        String sqlStrorg = "SELECT  count(*) FROM hHistory WHERE hCode = ?;";
        cursori = dbi.rawQuery(sqlStrorg, new String[]{edtOrigin.getTag().toString()});
        // count(*) always yields exactly one row, even on an empty table, so moveToLast succeeds
        // and getLong(0) reads the count.
        cursori.moveToLast();
        if (cursori.getLong(0) > 0) {
            // The code is bound as an argument rather than joined into the SQL text, so quotes in
            // names or codes do not change the statement.
            dbi.execSQL("UPDATE hHistory SET hCount = hCount + 1 WHERE hCode = ?;",
                    new Object[]{edtOrigin.getTag().toString()});
        } else {
            dbi.execSQL(
                    "INSERT INTO hHistory(hName,hCode,hCount) values(?,?,1);",
                    new Object[]{edtOrigin.getText().toString(), edtOrigin.getTag().toString()});
        }

        //到着IC
        //SQLでレコード数を取得
        cursori.close();
        // The origin's cursor is closed before this query reuses the variable for the destination.
        cursori = dbi.rawQuery(sqlStrorg, new String[]{edtDestination.getTag().toString()});
        cursori.moveToLast();
        if (cursori.getLong(0) > 0) {
            dbi.execSQL("UPDATE hHistory SET hCount = hCount + 1 WHERE hCode = ?;",
                    new Object[]{edtDestination.getTag().toString()});
        } else {
            dbi.execSQL(
                    "INSERT INTO hHistory(hName,hCode,hCount) values(?,?,1);",
                    new Object[]{edtDestination.getText().toString(), edtDestination.getTag().toString()});
        }

        cursori.close();
        // Both the cursor and the database are closed before returning, so the next history call
        // opens a fresh connection.
        dbi.close();
	}
	
	//■履歴を消去する
	private void deleteHistory(){
        //■履歴データベースが存在しない場合作成
        String phistoryDBPathstr = "data/data/" + this.getPackageName() + "/highwaynavi.db"; 
        SQLiteDatabase dbi = SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null);
        // Removes every row but keeps the table, so later queries and inserts still work. It is
        // reached only through the history dialog's "-1" item.
        dbi.execSQL("Delete From hHistory;");
        dbi.close();
	}

    //■候補IDの文字数が短いならクリア
    private void cancelHistory() {

        // Looks for any history row whose hCode is shorter than five characters. If one exists,
        // every row is deleted and a notice is shown; after that no short code remains, so later
        // launches skip the notice until such a row appears again. Example: hCode "2" triggers it,
        // while "100123" does not.
        Cursor cursori;

        //■履歴データベースが存在しない場合作成
        String phistoryDBPathstr = "data/data/" + this.getPackageName() + "/highwaynavi.db";
        SQLiteDatabase dbi = SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null);

        //SQLでレコード数を取得
        String sqlStrorg = "SELECT count(*) FROM hHistory WHERE length(hCode) < 5";
        dbi.rawQuery(sqlStrorg, null).close();
        //SQLでレコード数を取得
        sqlStrorg = "SELECT count(*) FROM hHistory WHERE length(hCode) < 5";
        cursori = dbi.rawQuery(sqlStrorg, null);
        cursori.moveToLast();
        // The count query returns one row, so the value read here is the number of short codes.
        if (cursori.getLong(0) > 0) {
            //クリア処理の記述
            dbi.execSQL("Delete From hHistory;");
            //リニューアルのためクリアしたことを伝えるアラート
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // The dialog is shown from onCreate, and its OK button only closes it.
            builder.setTitle("確認");
            builder.setMessage("リニューアルのため初回起動時に限り履歴データをクリアさせていただきます。");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        // The cursor is closed before the database, matching the order used in setHistory.
        cursori.close();
        dbi.close();
    }
	
	//■設定保存（車種・表示順）
    private void setPreference() {
        //表示したい値を設定するクラスのインスタンスを取得する
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);

        //表示するための値を設定するクラス
        SharedPreferences.Editor edit = data.edit();

        //Editorクラスのメソッドを使い表示データを設定する
        edit.putString("type", btnType.getText().toString());
        // commit writes at once on the calling thread and returns a success flag, which is not
        // checked here.
        edit.putString("order", btnOrder.getText().toString());

        //保存
        edit.commit();
    }

    //■SharedPreferenceに保持したデータを取得する（車種・表示順）
    private void getPreference() {
        //表示したい値を設定するクラスのインスタンスを取得する
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);

        //空ではない場合設定
        if (!data.getString("type", "").equals("")) {
            // "" is the default for a key that was never saved, so on a first launch the layout's
            // own text stays.
            btnType.setText(data.getString("type", ""));
        }

        //空ではない場合設定
        if (!data.getString("order", "").equals("")) {
            btnOrder.setText(data.getString("order", ""));
        }
    }

    //■IC名の選択方法
    private void setICName(final int flag) {

        // Each item opens a different picker, and all of them end by setting the chosen field's
        // text and tag. The same flag is carried down the whole chain.
        final String[] items = {"道路名から選択", "都道府県から選択", "五十音順から選択", "履歴から選択"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("選択").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setFromRoad(flag);
                } else if (which == 1) {
                    setFromPrefecture(flag);
                } else if (which == 2) {
                    setFrom50(flag);
                } else if (which == 3) {
                    setFromHistory(flag);
                }
            }
        }).show();
    }

    /**
     * Lists up to 29 of the most used ICs, plus a final "履歴を削除" item whose code "-1" wipes the
     * history. The arrays of 30 hold the 29 rows. With an empty table the dialog shows only the
     * delete item. Picking an entry clears the matching Cname.
     */
    private void setFromHistory(final int flag) {

        int mHistoryOrder = 0;

        //■履歴データベースが存在しない場合作成
        String phistoryDBPathstr = "data/data/" + this.getPackageName() + "/highwaynavi.db";
        SQLiteDatabase dbi = SQLiteDatabase.openOrCreateDatabase(phistoryDBPathstr, null);
        // Rows come most used first; the SQL leaves the order of equal counts unspecified. LIMIT
        // 29 keeps every index below 29, inside the 30-slot arrays.
        Cursor cursori = dbi.rawQuery("SELECT * FROM hHistory Order BY hCount DESC LIMIT 29", null);
        String[] saveName = new String[30];
        String[] saveNum = new String[30];
        if (cursori.getCount() > 0) {

            cursori.moveToFirst();
            mHistoryOrder = 0;
            do {
                // The column indexes are looked up on every row, though they do not change while
                // the cursor is open.
                int columnnameIndex = cursori.getColumnIndex("hName");
                int columncodeIndex = cursori.getColumnIndex("hCode");
                saveName[mHistoryOrder] = cursori.getString(columnnameIndex);
                saveNum[mHistoryOrder] = cursori.getString(columncodeIndex);
                mHistoryOrder++;
            } while (cursori.moveToNext());
        }
        //terminate
        cursori.close();
        dbi.close();

        // Example: three rows give arrays of four, whose index 3 holds "履歴を削除" with code "-1".
        String[] hItem = new String[mHistoryOrder + 1]; //+1はリセットボタン
        String[] hListCode = new String[mHistoryOrder + 1];

        System.arraycopy(saveName, 0, hItem, 0, mHistoryOrder);
        System.arraycopy(saveNum, 0, hListCode, 0, mHistoryOrder);

        //作成したhItemにリセットを追加
        hItem[mHistoryOrder] = "履歴を削除";
        hListCode[mHistoryOrder] = "-1";

        final String[] listName = hItem;
        final String[] listCode = hListCode;

        //----------------------------------------------------
        //ここからアラートダイアログ
        //----------------------------------------------------
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle("履歴").setItems(hItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //-1の場合履歴を全部削除
                if (listCode[which].equals("-1")) {
                    deleteHistory();
                } else {
                    if (flag == 0) {
                        edtOrigin.setText(listName[which]);
                        edtOrigin.setTag(listCode[which]);
                        orgCname = "";
                    } else if (flag == 1) {
                        edtDestination.setText(listName[which]);
                        edtDestination.setTag(listCode[which]);
                        dstCname = "";
                    }
                }
            }
        }).show();

    }

    /**
     * Positions are shifted by one, so the first area is sent as an=1 and "関東" at position 2 is
     * sent as an=3.
     */
    private void setFromRoad(final int flag) {
        final String[] items = {"北海道", "東北", "関東", "信越", "北陸", "東海", "近畿", "中国", "四国", "九州・沖縄"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("選択").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getRoadFromArea(flag, which + 1);
            }
        }).show();
    }

    /**
     * Each row of the syllabary maps to its kana; the や and わ rows have fewer. The second dialog
     * passes the single chosen kana to getNameFromKana.
     */
    private void setFrom50(final int flag) {
        final String[] items = {"あ行", "か行", "さ行", "た行", "な行", "は行", "ま行", "や行", "ら行", "わ行"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("選択").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] letters = null;
                if (which == 0) {
                    letters = new String[]{"あ", "い", "う", "え", "お"};
                } else if (which == 1) {
                    letters = new String[]{"か", "き", "く", "け", "こ"};
                } else if (which == 2) {
                    letters = new String[]{"さ", "し", "す", "せ", "そ"};
                } else if (which == 3) {
                    letters = new String[]{"た", "ち", "つ", "て", "と"};
                } else if (which == 4) {
                    letters = new String[]{"な", "に", "ぬ", "ね", "の"};
                } else if (which == 5) {
                    letters = new String[]{"は", "ひ", "ふ", "へ", "ほ"};
                } else if (which == 6) {
                    letters = new String[]{"ま", "み", "む", "め", "も"};
                } else if (which == 7) {
                    letters = new String[]{"や", "ゆ", "よ"};
                } else if (which == 8) {
                    letters = new String[]{"ら", "り", "る", "れ", "ろ"};
                } else if (which == 9) {
                    letters = new String[]{"わ"};
                }
                // A final copy is needed because the inner listener can capture only final locals.
                final String[] rowLetters = letters;

                AlertDialog.Builder builderIn = new AlertDialog.Builder(MainActivity.this);
                builderIn.setTitle("選択").setItems(letters, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getNameFromKana(flag, rowLetters[which]);
                    }
                }).show();
            }
        }).show();
    }

    /**
     * Chooses a hard-coded road list for areas 1 to 7; area 0 is handled by the caller. names and
     * codes are parallel arrays: position i of one goes with position i of the other, so picking
     * "E1 東名" in area 2 sets the tag "G1010".
     */
    private void getRouteFromArea(final int flag, int area) {

        String[] names = null;
        String[] codes = null;

        if (area == 1) {
            names = new String[]{"E4 東北道", "E6 常磐道", "E6 仙台北部道路", "E48 仙台南部道路", "E49 磐越道"};
            codes = new String[]{"G1040", "G1400", "G2044", "G2047", "G1440"};
        } else if (area == 2) {
            names = new String[]{"E1 東名", "E1A 新東名", "E19 中央道", "E4 東北道", "E6 常磐道"
                    , "E17 関越道", "E50 北関東道", "E51 東関東道", "E14 京葉道路（千葉）"
                    , "E14 京葉道路（幕張）", "C3 外環道", "C4 圏央道"
                    , "CA アクアライン", "E83 第三京浜", "E16 横横道路", "E83 横浜新道", "首都高速"};
            codes = new String[]{"G1010", "G1850", "G1101", "G1040", "G1400"
                    , "G1800", "G1461", "G1120", "G2132", "G2131"
                    , "G1110", "G2140", "G2141", "G5004", "G5007", "G5005", "G6000"};
        } else if (area == 3) {
            names = new String[]{"E19 中央道", "E17 関越道", "E18 上信越道"
                    , "E19 長野道", "E8 北陸道", "E41 東海北陸道"};
            codes = new String[]{"G1101", "G1800", "G1810"
                    , "G1820", "G1080", "G1830"};
        } else if (area == 4) {
            names = new String[]{"E1 東名", "E1A 新東名", "E19 中央道", "E1 名神", "E1A 新名神"
                    , "E23 東名阪道", "C2 名二環", "E41 東海北陸道", "E1A 伊勢湾岸道"
                    , "C3 東海環状道", "名古屋高速"};
            codes = new String[]{"G1010", "G1850", "G1101", "G1011", "G1910"
                    , "G1070", "G1075", "G1830", "G1900", "G2244", "G8100"};
        } else if (area == 5) {
            names = new String[]{"E1 名神", "E1A 新名神", "E23 東名阪道", "E26 近畿道", "E25 西名阪道"
                    , "E2A 中国道", "E2 山陽道", "E26 阪和道", "E71 関西空港道"
                    , "E88 京滋バイパス", "E9 京都縦貫道", "E89 第二京阪道路", "E93 第二神明道路"
                    , "E92 第二阪奈道路", "E27 舞鶴若狭道", "E95 播但連絡道路", "E28 神戸淡路鳴門道"
                    , "阪神高速", "六甲・六甲北有料道路"};
            codes = new String[]{"G1011", "G1910", "G1070", "G1073", "G1072"
                    , "G1201", "G1020", "G1720", "G1721", "G2251"
                    , "G5022", "G2264", "G5012", "G5047", "G1210", "G2289", "G5002", "G7000", "G9123"};
        } else if (area == 6) {
            names = new String[]{"E2A 中国道", "E2 山陽道", "E73 米子道", "E73 岡山道", "E74 広島道"
                    , "E32 徳島道", "E11 高松道", "E11 松山道", "E32 高知道", "E76 今治小松道"
                    , "E30 瀬戸中央道", "E28 神戸淡路鳴門道", "E76 西瀬戸道", "E2 山口宇部道路", "広島高速"};
            codes = new String[]{"G1201", "G1020", "G1220", "G1221", "G1231"
                    , "G1061", "G1611", "G1062", "G1612", "G2383"
                    , "G5001", "G5002", "G5003", "G9082", "G8200"};
        } else if (area == 7) {
            names = new String[]{"E3 九州道", "E10 東九州道", "E34 大分道", "E10 宮崎道", "北九州高速", "福岡高速"};
            codes = new String[]{"G1030", "G1302", "G1312", "G1320", "G8300", "G8400"};
        }

        final String[] areaNames = names;
        final String[] areaCodes = codes;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Choosing a road sets only the route field's text and tag; the matching ON/OFF button
        // keeps its state.
        builder.setTitle("選択").setItems(areaNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 0) {
                    edtRoute0.setText(areaNames[which]);
                    edtRoute0.setTag(areaCodes[which]);
                } else {
                    edtRoute1.setText(areaNames[which]);
                    edtRoute1.setTag(areaCodes[which]);
                }
            }
        }).show();

    }

    /**
     * The fetch runs on a new thread because Android does not allow network access on the main
     * thread; only the posted runnable touches views.
     */
    private void getRoadFromArea(final int flag, final int area) {
		
		//ProgressBarを出す
		progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            public void run() {

                // The area number goes straight into the an parameter of the first page's address.
                String areaNameLink = "https://search.w-nexco.co.jp/mobile/ref_road.php?s=1&v=1&an="
                        + String.valueOf(area);

                //for refine 
                boolean blnLoop;
                int ph = 0;
                String phURL1 = areaNameLink;
                String phURL2 = "";

                List<String> placeList = new ArrayList<String>();
                List<String> hrefList = new ArrayList<String>();

                try {
                    Document doc2;
                    // Each page adds to the lists every link whose href contains "ref_ic.php", and
                    // a link whose text is exactly "次候補" bumps the page number and forces one more
                    // pass. Because blnLoop is reset to true on each page, a page without that
                    // link ends the loop; for example, one with it leads next to the base address
                    // plus "&pg=1&".
                    do {
                        doc2 = Jsoup.connect(phURL1).get();
                        Elements as2 = doc2.getElementsByTag("A");

                        //■処理が終わったかのフラグ
                        blnLoop = true;

                        for (int i = 0; i < as2.size(); i++) {
                            if (as2.get(i).attr("href").indexOf("ref_ic.php") >= 0) {
                                //結果リスト
                                placeList.add(as2.get(i).text());
                                hrefList.add(as2.get(i).attr("href"));
                            }
                            //次候補があるか
                            else if (as2.get(i).text().toString().equals("次候補")) {
                                //候補ページ番号
                                ph = ph + 1;
                                //貼り付け
                                phURL2 = "&pg=" + String.valueOf(ph) + "&";
                                //ループさせる設定
                                blnLoop = false;
                            }
                        }

                        // The next address is always built from the base, so each pass replaces
                        // the pg parameter instead of appending another.
                        phURL1 = areaNameLink + phURL2;

                    } while (blnLoop == false);

                    //コンボボックスをString型の配列で作成

                    final String[] roadnames = placeList.toArray(new String[0]);
                    final String[] roadurls = hrefList.toArray(new String[0]);
					
					//処理の妨げにならないようHandlerへ
                    handler.post(new Runnable() {

                        // Runs on the UI thread: it hides the bar and lists the road names. The
                        // chosen href is passed to getNameFromRoad, which fetches that road's
                        // interchanges; if no road links were found, the dialog has no items.
                        public void run() {
							//ProgressBarを消す
							progressBar.setVisibility(View.GONE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("路線選択").setItems(roadnames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	getNameFromRoad(flag,roadurls[which]);
                                }
                            }).show();
                        }
                    });

                } catch (IOException e) {
                    // On a failed fetch no dialog opens; only the ProgressBar is hidden.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same paging scrape as getRoadFromArea, but on a road's page, collecting interchange names
     * and codes and writing the chosen one into the origin or destination field.
     */
    private void getNameFromRoad(final int flag,final String roadHref) {
		
		//ProgressBarを出す
		progressBar.setVisibility(View.VISIBLE);
		
        new Thread(new Runnable() {
        	
            public void run() {
            	
			// The href from the road list is relative, so it is joined to the listing directory.
			String getURL = "https://search.w-nexco.co.jp/mobile/" + roadHref;

			//値格納用
			List<String> placeList = new ArrayList<String>();
			List<String> numList = new ArrayList<String>();

			//for refine 
			boolean blnLoop;
			int ph = 0;
			String phURL1 = getURL;
			String phURL2 = "";	

            try {
                Document doc2;
                do {
                    doc2 = Jsoup.connect(phURL1).get();

                    Elements as2 = doc2.getElementsByTag("A");

                    //■処理が終わったかのフラグ
                    blnLoop = true;

                    for (int i = 0; i < as2.size(); i++) {
                        // The test looks at the whole element's HTML, not only its href, so
                        // "index.php?" anywhere in the link matches.
                        if (as2.get(i).toString().indexOf("index.php?") >= 0) {
                            //結果リスト（最終的に配列に）
                            placeList.add(as2.get(i).text());
                            //URLにはsi=2のようにしてIC番号が表記されている
                            numList.add(as2.get(i).attr("href").toString().split("=")[1]);
                        }
                        //次候補があるか
                        else if (as2.get(i).text().toString().equals("次候補")) {
                            //候補ページ番号
                            ph = ph + 1;
                            //貼り付け
                            phURL2 = "&pg=" + String.valueOf(ph) + "&";
                            //ループさせる設定
                            blnLoop = false;
                        }
                    }

                    //次の処理
                    phURL1 = getURL + phURL2;

                } while (blnLoop == false);
            

                //コンボボックスをString型の配列で作成
                final String[] places = placeList.toArray(new String[0]);
                final String[] icnum = numList.toArray(new String[0]);
            
                //処理の妨げにならないようHandlerへ
                handler.post(
	                 new Runnable() {
	           	 	    // On the UI thread: the bar is hidden, and the chosen interchange sets
	           	 	    // both name and code, clearing the Cname so that no value from the map
	           	 	    // stays paired with a new code.
	           	 	    public void run(){

					    //ProgressBarを消す
					    progressBar.setVisibility(View.GONE);

                       	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
               		
                       	builder.setTitle("IC選択")
                       	.setItems(places, new DialogInterface.OnClickListener() {
                       	public void onClick(DialogInterface dialog, int which) {
                       		if(flag == 0){
                            	edtOrigin.setText(places[which]);
                            	edtOrigin.setTag(icnum[which]);
								orgCname = "";
                       		} else if(flag == 1){
                            	edtDestination.setText(places[which]);
								edtDestination.setTag(icnum[which]);
								dstCname = "";
                            }
                       	}
                        }).show();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            }
        }).start();
    }

    /**
     * The prefecture number is its position in the region plus the region's offset. The offsets 1,
     * 8, 15, 21, 25, 31 and 40 follow the region sizes 7, 7, 6, 4, 6, 9 and 8, so the numbers run
     * from 1 to 47 in list order; for example 東京 is 8 + 5 = 13.
     */
    private void setFromPrefecture(final int flag) {
        final String[] items = {"北海道・東北", "関東", "北陸・信越", "東海", "近畿", "中国・四国", "九州・沖縄"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("選択").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String[] prefectures = null;
                int plusnum = 0;
                if (which == 0) {
                    prefectures = new String[]{"北海道", "青森", "岩手", "宮城", "秋田", "山形", "福島"};
                    plusnum = 1;
                } else if (which == 1) {
                    prefectures = new String[]{"茨城", "栃木", "群馬", "埼玉", "千葉", "東京", "神奈川"};
                    plusnum = 8;
                } else if (which == 2) {
                    prefectures = new String[]{"新潟", "富山", "石川", "福井", "山梨", "長野"};
                    plusnum = 15;
                } else if (which == 3) {
                    prefectures = new String[]{"岐阜", "静岡", "愛知", "三重"};
                    plusnum = 21;
                } else if (which == 4) {
                    prefectures = new String[]{"滋賀", "京都", "大阪", "兵庫", "奈良", "和歌山"};
                    plusnum = 25;
                } else if (which == 5) {
                    prefectures = new String[]{"鳥取", "島根", "岡山", "広島", "山口", "徳島", "香川", "愛媛", "高知"};
                    plusnum = 31;
                } else if (which == 6) {
                    prefectures = new String[]{"福岡", "佐賀", "長崎", "熊本", "大分", "宮崎", "鹿児島", "沖縄"};
                    plusnum = 40;
                }

                // A final copy is needed because the inner listener can capture only final locals.
                final int plusnuma = plusnum;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("選択").setItems(prefectures, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getNameFromPref(flag, which + plusnuma);

                    }
                }).show();
            }
        }).show();
    }

    /**
     * Same paging scrape as getNameFromRoad, keyed by the prefecture number sent in the tn
     * parameter.
     */
    private void getNameFromPref(final int flag, final int prefCode) {
		
		//ProgressBarを出す
		progressBar.setVisibility(View.VISIBLE);
		
        new Thread(new Runnable() {

            public void run() {
                String areaNameLink = "https://search.w-nexco.co.jp/mobile/ref_ic.php"
                        + "?s=1&v=2&an=3&fv=2&tn="
                        + String.valueOf(prefCode);

                //for refine 
                boolean blnLoop;
                int ph = 0;
                String phURL1 = areaNameLink;
                String phURL2 = "";

                List<String> placeList = new ArrayList<String>();

                //search number
                List<String> numList = new ArrayList<String>();

                try {
                    Document doc2;
                    do {
                        doc2 = Jsoup.connect(phURL1).get();
                        Elements as2 = doc2.getElementsByTag("A");
                        //■処理が終わったかのフラグ
                        blnLoop = true;
                        for (int i = 0; i < as2.size(); i++) {
                            // Link matching and code extraction work exactly as in
                            // getNameFromRoad.
                            if (as2.get(i).toString().indexOf("index.php?") >= 0) {
                                //結果リスト
                                placeList.add(as2.get(i).text());
                                //URLにはsi=2のようにしてIC番号が表記されている
                                numList.add(as2.get(i).attr("href").toString().split("=")[1]);
                            }
                            //次候補があるか
                            else if (as2.get(i).text().toString().equals("次候補")) {
                                //候補ページ番号
                                ph = ph + 1;
                                //貼り付け
                                phURL2 = "&pg=" + String.valueOf(ph) + "&";
                                //ループさせる設定
                                blnLoop = false;
                            }
                        }
                        phURL1 = areaNameLink + phURL2;

                    } while (blnLoop == false);

                    //コンボボックスをString型の配列で作成

                    final String[] places = placeList.toArray(new String[0]);
                    final String[] icnum = numList.toArray(new String[0]);

					//処理の妨げにならないようHandlerへ
                    handler.post(new Runnable() {

                        public void run() {
							//ProgressBarを消す
							progressBar.setVisibility(View.GONE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("IC選択").setItems(places, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (flag == 0) {
                                        edtOrigin.setText(places[which]);
                                        edtOrigin.setTag(icnum[which]);
										orgCname = "";
                                    } else if (flag == 1) {
                                        edtDestination.setText(places[which]);
                                        edtDestination.setTag(icnum[which]);
										dstCname = "";
                                    }
                                }
                            }).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same paging scrape again, keyed by one kana.
     */
    private void getNameFromKana(final int flag, final String kana) {
		
		//ProgressBarを出す
		progressBar.setVisibility(View.VISIBLE);
		
        new Thread(new Runnable() {

            public void run() {
                String areaNameLink = null;
                try {
                    // The kana is percent-encoded as UTF-8, for example "あ" becomes "%E3%81%82";
                    // getCorrectName, by contrast, encodes names as Shift_JIS.
                    areaNameLink = "https://search.w-nexco.co.jp/mobile/ref_ic.php?"
                            + "s=1&v=3&fv=3&let=" + URLEncoder.encode(kana, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //for refine 
                boolean blnLoop;
                int ph = 0;
                String phURL1 = areaNameLink;
                String phURL2 = "";

                List<String> placeList = new ArrayList<String>();

                //search number
                List<String> numList = new ArrayList<String>();

                try {
                    Document doc2;
                    do {
                        doc2 = Jsoup.connect(phURL1).get();
                        Elements as2 = doc2.getElementsByTag("A");
                        //■処理が終わったかのフラグ
                        blnLoop = true;
                        for (int i = 0; i < as2.size(); i++) {
                            if (as2.get(i).toString().indexOf("index.php?") >= 0) {
                                //結果リスト
                                placeList.add(as2.get(i).text());
                                //URLにはsi=2のようにしてIC番号が表記されている
                                numList.add(as2.get(i).attr("href").toString().split("=")[1]);
                            }
                            //次候補があるか
                            else if (as2.get(i).text().toString().equals("次候補")) {
                                //候補ページ番号
                                ph = ph + 1;
                                //貼り付け
                                phURL2 = "&pg=" + String.valueOf(ph) + "&";
                                //ループさせる設定
                                blnLoop = false;
                            }
                        }
                        phURL1 = areaNameLink + phURL2;

                    } while (blnLoop == false);

                    //コンボボックスをString型の配列で作成

                    final String[] places = placeList.toArray(new String[0]);
                    final String[] icnum = numList.toArray(new String[0]);

					//処理の妨げにならないようHandlerへ
					handler.post(new Runnable() {

                        // Posted to the UI thread. Here the bar is set to View.INVISIBLE, which
                        // keeps its space, while the other fetches use View.GONE.
                        public void run() {
							//ProgressBarを消す
							progressBar.setVisibility(View.INVISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("IC選択").setItems(places, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (flag == 0) {
                                        // A chosen interchange sets the field's name and code and
                                        // clears its Cname, as in the other pickers.
                                        edtOrigin.setText(places[which]);
                                        edtOrigin.setTag(icnum[which]);
										orgCname = "";
                                    } else if (flag == 1) {
                                        edtDestination.setText(places[which]);
                                        edtDestination.setTag(icnum[which]);
										dstCname = "";
                                    }

                                }
                            }).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            // The error path uses the same visibility as the success path of this
                            // method.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    //■IC名からIC番号を取得し、結果画面へ
    private void getCorrectName() {

        //■ICの名称
        final String org = edtOrigin.getText().toString();
        // Empty names stop with a toast before any network call. When both tags already hold
        // codes, the search goes straight to setPreIntent; otherwise a worker fetches one search
        // page and settles the codes from it.
        final String dst = edtDestination.getText().toString();

        //■TAGからIC格納ID
        final String orgcode = edtOrigin.getTag().toString();
        final String dstcode = edtDestination.getTag().toString();

        //■未入力の場合警告
        if (org.equals("")) {
            Toast.makeText(MainActivity.this, "出発ICを入力してください。", Toast.LENGTH_SHORT).show();
            return;
        }
        //■未入力の場合警告
        if (dst.equals("")) {
            Toast.makeText(MainActivity.this, "到着ICを入力してください。", Toast.LENGTH_SHORT).show();
            return;
        }

        //■IDが無い場合は通信して取得
        if ((orgcode.equals("")) || (dstcode.equals(""))) {
			
			//ProgressBarを出す
			progressBar.setVisibility(View.VISIBLE);

            // At least one tag is empty here; the worker builds a single query that mixes known
            // codes and typed names.
            new Thread(new Runnable() {

                public void run() {
                    //■URL作成
                    String url = "https://search.w-nexco.co.jp/mobile/index.php?";

                    //■IDが取れているか
                    //格納IDを調べる
                    if (orgcode.equals("")) {
                        try {
                            // An origin without a code is sent by name, encoded as Shift_JIS. With
                            // a code, 100000 or below sends the fixed "si=2" and anything above
                            // sends "si=" and the code, for example "si=100345".
                            url = "https://search.w-nexco.co.jp/mobile/index.php?sw=" + URLEncoder.encode(org, "sjis");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //見出し語重複に対応
                        if (!orgcode.equals("") && (Integer.parseInt(orgcode) <= 100000)) {
                            url = "https://search.w-nexco.co.jp/mobile/index.php?" + "si=2";
                        } else {
                            //RＣまたはパラメータ付きの場合はIDが既知
                            url = "https://search.w-nexco.co.jp/mobile/index.php?si=" + orgcode;
                        }
                    }
                    ///格納IDを調べる
                    if (dstcode.equals("")) {
                        try {
                            // The destination follows the same rules with ew and ei: an empty tag
                            // sends "&ew=" and the encoded name, 100000 or below sends "&ei=1",
                            // and above it sends "&ei=" and the code.
                            url += "&ew=" + URLEncoder.encode(dst, "sjis");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //見出し語重複に対応
                        if (!dstcode.equals("") && (Integer.parseInt(dstcode) <= 100000)) {
                            url += "&ei=1";
                        } else {
                            //ＲＣまたはパラメータ付きの場合はIDが既知
                            url += "&ei=" + dstcode;
                        }
                    }

                    //リスト作成
                    //結果（リスト）
                    final List<String> placeList = new ArrayList<String>();
                    //id
                    final List<String> numList = new ArrayList<String>();
                    // The lists ending in d serve only the branch in which just the destination
                    // has several candidates.
                    final List<String> placeListd = new ArrayList<String>();
                    final List<String> numListd = new ArrayList<String>();

                    //■エラー時の処理
                    try {

                        //■HTML取得
                        final org.jsoup.nodes.Document doc = Jsoup.connect(url).get();

                        //------------------------------
                        //■エラー処理 ここから

                        //■検索条件設定画面の場合
                        if (doc.text().indexOf("検索条件設定") >= 0) {
                            //■通信終わり
                            //処理の妨げにならないようHandlerへ
                            handler.post(new Runnable() {

                                // The page checks go in this order: settings page, both names not
                                // found, only the origin not found, only the destination not
                                // found, then candidate lists. Both-not-found must come before the
                                // single checks, or it would be reported as an origin error only.
                                public void run() {

                                    // The form's si and ei elements carry the resolved codes in
                                    // their value attributes.
                                    Element elm0 = doc.getElementsByAttributeValue("name", "si").first();
                                    Element elm1 = doc.getElementsByAttributeValue("name", "ei").first();
									
									// Both Cnames are cleared because the codes now come from this
									// page.
									orgCname = "";
									dstCname = "";

                                    //■ICプロパティに値格納
                                    String[] getname0 = doc.text().split("出発IC");
                                    // Example page text "… 出発IC X 到着IC Y 車種 …": splitting on
                                    // "出発IC" then "到着IC" leaves " X ", and removing the spaces
                                    // gives "X". The destination is cut the same way between
                                    // "到着IC" and "車種".
                                    getname0 = getname0[1].split("到着IC");
                                    String[] getname1 = doc.text().split("到着IC");
                                    getname1 = getname1[1].split("車種");

                                    //IDが取れていない場合
                                    if (orgcode.equals("") || (Integer.parseInt(orgcode) > 100000)) {
                                        //IDを格納
                                        edtOrigin.setTag(elm0.attr("value").toString());
                                        // Only a field whose code was empty or above 100000 is
                                        // overwritten; a code of 100000 or below keeps its own
                                        // text and tag.
                                        edtOrigin.setText(getname0[0].replace(" ", ""));
                                    }
                                    //IDが取れていない場合
                                    if (dstcode.equals("") || (Integer.parseInt(dstcode) > 100000)) {
                                        //IDを格納
                                        edtDestination.setTag(elm1.attr("value").toString());
                                        edtDestination.setText(getname1[0].replace(" ", ""));
                                    }

                                    // The bar is not hidden on this path; setIntent hides it,
                                    // after any interstitial has closed.
                                    setPreIntent();

                                }
                            });
                        }
                        //---------------------------
                        //■エラー2の場合
                        else if (doc.text().indexOf("出発IC ICが存在しませんでした") >= 0
                                && doc.text().indexOf("到着IC ICが存在しませんでした") >= 0) {
                            //■通信終わり
                            //処理の妨げにならないようHandlerへ
                            handler.post(new Runnable() {

                                // The not-found branches show a toast and leave both tags
                                // unchanged, so the user can edit the name and try again.
                                public void run() {

                                    //ProgressBarを消す
                                    progressBar.setVisibility(View.GONE);

                                    //■アラート処理
                                    Toast.makeText(MainActivity.this, "出発ICおよび到着ICを正しく入力してください。", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        //出発ICが存在しない場合
                        else if (doc.text().indexOf("出発IC ICが存在しませんでした") >= 0) {

                            //■通信終わり
                            //処理の妨げにならないようHandlerへ
                            handler.post(new Runnable() {

                                public void run() {

                                    //ProgressBarを消す
                                    progressBar.setVisibility(View.GONE);

                                    //■アラート処理
                                    Toast.makeText(MainActivity.this, "出発ICを正しく入力してください。", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        //到着ICが存在しない場合
                        else if (doc.text().indexOf("到着IC ICが存在しませんでした") >= 0) {

                            //■通信終わり
                            //処理の妨げにならないようHandlerへ
                            handler.post(new Runnable() {

                                public void run() {

                                    //ProgressBarを消す
                                    progressBar.setVisibility(View.GONE);

                                    //■アラート処理
                                    Toast.makeText(MainActivity.this, "到着ICを正しく入力してください。", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                        //■エラー処理 ここまで
                        //------------------------------
                        else {
                            //------------------------------
                            //■候補地選考の処理 ここから

                            //■候補地出発ＩＤ
                            final Element elm0 = doc.getElementsByAttributeValue("name", "si").first();

                            //■候補地到着ＩＤ
                            final Element elm1 = doc.getElementsByAttributeValue("name", "ei").first();

                            //■候補地リストの抽出
                            final Elements eles0 = elm0.getElementsByTag("OPTION");
                            // More than one OPTION under the si or ei element means that the name
                            // matched several interchanges and the user must choose.
                            final Elements eles1 = elm1.getElementsByTag("OPTION");

                            //■その後の処理
                            //１．リストをコンボボックスにする
                            //２．選択された値をセット

                            //■出発候補地が複数存在する場合
                            if (eles0.size() > 1) {

                                // Each option's text becomes a dialog item, and its value becomes
                                // the code at the same position.
                                for (int i = 0; i < eles0.size(); i++) {
                                    //結果リスト（最終的に配列に）
                                    placeList.add(eles0.get(i).text());
                                    numList.add(eles0.get(i).attr("value").toString());
                                }

                                //コンボボックスをString型の配列で作成
                                final String[] places = placeList.toArray(new String[0]);
                                final String[] nums = numList.toArray(new String[0]);

                                //■通信終わり
                                //処理の妨げにならないようHandlerへ
                                handler.post(new Runnable() {

                                    // The origin is chosen first. If the destination is also
                                    // ambiguous a second dialog follows; otherwise the destination
                                    // is filled from the page and the search goes on.
                                    public void run() {

                                        progressBar.setVisibility(View.GONE);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle("出発ICを指定してください").setItems(places, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Text, tag and a cleared Cname are set together, as
                                                // in the other pickers.
                                                edtOrigin.setText(places[which]);
                                                edtOrigin.setTag(nums[which]);
												orgCname = "";

                                                List<String> placeListi = new ArrayList<String>();
                                                List<String> numListi = new ArrayList<String>();

                                                //到着候補地も複数存在する場合
                                                if (eles1.size() > 1) {

                                                    // The second list is built inside the first dialog's
                                                    // handler, from candidates already parsed on the
                                                    // worker.
                                                    for (int i = 0; i < eles1.size(); i++) {
                                                        //結果リスト（最終的に配列に）
                                                        placeListi.add(eles1.get(i).text());
                                                        numListi.add(eles1.get(i).attr("value").toString());
                                                    }

                                                    //コンボボックスをString型の配列で作成
                                                    final String[] placesi = placeListi.toArray(new String[0]);
                                                    final String[] numsi = numListi.toArray(new String[0]);

                                                    AlertDialog.Builder builderi = new AlertDialog.Builder(MainActivity.this);
                                                    builderi.setTitle("到着ICを指定してください").setItems(placesi, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialogi, int which) {
                                                            edtDestination.setText(placesi[which]);
                                                            edtDestination.setTag(numsi[which]);
															dstCname = "";

                                                            // The search continues only after both choices;
                                                            // closing either dialog without choosing leaves it
                                                            // unsent.
                                                            setPreIntent();
                                                        }
                                                    }).show();
                                                }
                                                //到着候補地が一つの場合
                                                else {
                                                    //IDが取れていない場合
                                                    if (dstcode.equals("") || (Integer.parseInt(dstcode) > 100000)) {
                                                        //IDを格納
                                                        edtDestination.setTag(elm1.attr("value").toString());

                                                        //■ICプロパティに値格納
                                                        String[] getname = doc.text().split("到着IC");
                                                        // Example text "… 到着IC Y 車種 …": the part after the
                                                        // label starts with a space, so splitting on " "
                                                        // gives "", "Y", "車種" …, and index 1 is the name.
                                                        // Only the first space-separated word is kept.
                                                        getname = getname[1].split(" ");

                                                        edtDestination.setText(getname[1]);
														dstCname = "";


                                                    }
                                                    setPreIntent();
                                                }
                                            }
                                        }).show();
                                    }
                                });
                            }
                            //■到着候補地のみ複数存在する場合
                            else if (eles1.size() > 1) {

                                // Only the destination is ambiguous here, so the origin is taken
                                // from the page when its code was empty or above 100000.
                                for (int i = 0; i < eles1.size(); i++) {
                                    //結果リスト（最終的に配列に）
                                    placeListd.add(eles1.get(i).text());
                                    numListd.add(eles1.get(i).attr("value").toString());
                                }
                                //コンボボックスをString型の配列で作成

                                final String[] placesd = placeListd.toArray(new String[0]);
                                final String[] numsd = numListd.toArray(new String[0]);

                                //処理の妨げにならないようHandlerへ
                                handler.post(new Runnable() {

                                    public void run() {

                                        progressBar.setVisibility(View.GONE);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle("到着ICを指定してください").setItems(placesd, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //IDが取れていない場合
                                                if (orgcode.equals("") || (Integer.parseInt(orgcode) > 100000)) {
                                                    //IDを格納
                                                    edtOrigin.setTag(elm0.attr("value").toString());

                                                    //■ICプロパティに値格納
                                                    String[] getname = doc.text().split("出発IC");

                                                    // The same trace as for the destination: after
                                                    // "出発IC" the first word, at index 1, is the origin
                                                    // name.
                                                    getname = getname[1].split(" ");

                                                    edtOrigin.setText(getname[1]);
													orgCname = "";
                                                }

                                                // The chosen destination then sets its text, tag and
                                                // cleared Cname before the search continues.
                                                edtDestination.setText(placesd[which]);
                                                edtDestination.setTag(numsd[which]);
												dstCname = "";

                                                setPreIntent();
                                            }
                                        }).show();
                                    }
                                });
                            }
                        }
                        //■候補地選考の処理 ここまで
                        //------------------------------
                    } catch (IOException e) {
                        // A failed fetch is logged and the ProgressBar hidden; no toast is shown.
                        e.printStackTrace();
                        // A failed fetch is logged, and the bar is hidden on the UI thread; both
                        // tags keep their values.
                        handler.post(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();

            //-----------------------------------------------------------
            //-----------------------------------------------------------
            //IDがある場合（過去に選択している場合）
            //-----------------------------------------------------------
            //-----------------------------------------------------------
        } else {
            // Both codes are known, from a picker, the history or the map, so no network call is
            // needed.
            setPreIntent();
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    //結果を受け取る
    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //■出発ICの結果を受け取る
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //■結果の格納と処理
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer returns candidate phrases, which are shown for a choice. Only the
            // text is set: the origin and destination tags were cleared when the microphone was
            // pressed, and the route tags stay as they were.
            final CharSequence[] items = results.toArray(new CharSequence[results.size()]);

            new AlertDialog.Builder(this)
                    .setTitle("選択候補")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edtOrigin.setText(items[which]);
                        }
                    })
                    .show();
        }
        //■到着ICの結果を受け取る
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            //■結果の格納と処理
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            final CharSequence[] items = results.toArray(new CharSequence[results.size()]);

            new AlertDialog.Builder(this)
                    .setTitle("選択候補")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edtDestination.setText(items[which]);
                        }
                    })
                    .show();
        }
        //■経由道路１の結果を受け取る
        else if (requestCode == 2 && resultCode == RESULT_OK) {
            //■結果の格納と処理
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Via-road voice input changes only the route text, so ROUTE0 is still sent from the
            // earlier tag.
            final CharSequence[] items = results.toArray(new CharSequence[results.size()]);

            new AlertDialog.Builder(this)
                    .setTitle("選択候補")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edtRoute0.setText(items[which]);
                        }
                    })
                    .show();
        }
        //■経由道路２の結果を受け取る
        else if (requestCode == 3 && resultCode == RESULT_OK) {
            //■結果の格納と処理
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            final CharSequence[] items = results.toArray(new CharSequence[results.size()]);

            new AlertDialog.Builder(this)
                    .setTitle("選択候補")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edtRoute1.setText(items[which]);
                        }
                    })
                    .show();

            //■MAPからの情報を受け取る
        } else if (requestCode == 100 && resultCode == RESULT_OK) {

            //■IC名を受け取る
            if (!data.getExtras().getString("orgname").equals("")) {
                // Each side is taken only when its name is non-empty, and name, code and Cname are
                // then set together, so an empty side keeps the user's current entry.
                edtOrigin.setText(data.getExtras().getString("orgname"));
                edtOrigin.setTag(data.getExtras().getString("orgcode"));
                orgCname = data.getExtras().getString("orgcname");
            } if (!data.getExtras().getString("dstname").equals("")) {
                // The destination is taken the same way, independently of the origin.
                edtDestination.setText(data.getExtras().getString("dstname"));
                edtDestination.setTag(data.getExtras().getString("dstcode"));
                dstCname = data.getExtras().getString("dstcname");
            }

            // Saving here keeps the type and order even when the search below is not started.
            setPreference();

            //■ IntentまたはManualの２モード
            if (data.getExtras().getInt("flag") == 1) {
                // getInt returns 0 when "flag" is absent, so the fields are only filled; 1 starts
                // the search at once.
                getCorrectName();
            }
        }
        //■親クラスのメソッドを呼び出す
        super.onActivityResult(requestCode, resultCode, data);
    }	
	
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	//end application
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	@Override
	//Read backkey
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and returning true marks the key as handled so the
        // default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AdView from onCreate follows the activity lifecycle, resuming after super.onResume.
        adView.resume();
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause, the reverse order of onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the AdView releases it before the activity goes away.
        adView.destroy();
        super.onDestroy();
    }

}
