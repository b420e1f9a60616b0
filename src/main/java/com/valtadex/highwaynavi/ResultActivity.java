/*
 * Shows highway route search results for a trip passed in by intent extras, fetching mobile pages
 * of a route-search site with jsoup and scraping them. It presents up to three routes both as a
 * list and as tappable cards. onCreate reads the extras into string fields. loadData runs a
 * background thread that builds URLs from those fields, parses the summary page, then fetches each
 * route's detail pages to fill in ETC fare, normal travel time, arrival time and a route
 * description built by getRoute. Every UI change goes through handler posts guarded by loadCount,
 * and the buttons edit the shared fields and call loadData again. An adaptive banner ad is set up
 * in onCreate and follows the activity lifecycle.
 */
package com.valtadex.highwaynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ResultActivity extends Activity {	
	/**
	 * Query parameters kept as strings and pasted straight into the request URLs; the buttons and
	 * the order dialog change them in place before reloading. type holds a vehicle code from "1"
	 * to "5", order a sort index from "0" to "2", and focus is sent as rev_flg.
	 */
	String orgcode,dstcode,type,onoff0,route0,onoff1,route1,year,month,day,hour,minute,order,focus;
	String origin,destination,eic,sic,erd,srd;

	/**
	 * Relative detail-page links, one per route index, filled by the background load and later
	 * joined to the site's mobile base path.
	 */
	String[] DetailUrl = new String[3];
	/**
	 * Full URLs of each route's predicted-time page, derived from its detail link and its computed
	 * arrival time.
	 */
	String[] ExpectUrl = new String[3];
	/**
	 * Route descriptions from getRoute; a null entry means that route's detail has not arrived
	 * yet, which the card click listener checks.
	 */
	String[] routes = new String[3];

	/**
	 * Numbers the loads. A load's thread stops before it writes the fields above, and its posts do
	 * nothing, once a newer load has started, so only the latest load fills the list and cards.
	 */
	volatile int loadCount = 0;
	
	ListView lstView; TextView txtOrigin,txtDestination,txtDate,txtTime; Button btnBefore,btnAfter,btnOrder;
	TextView txtType,txtFocus,txtOrder;
    SimpleAdapter adapter;
    SimpleAdapter adapter1; 
    ProgressBar prgBar;
	  
    /**
     * Shorthands for the layout params used when building result cards.
     */
    private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	 /**
	  * Created with the activity on the main thread, so its posts run there in the order posted;
	  * loadData relies on that order to build cards before updating them.
	  */
	 Handler handler = new Handler();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルバー表示なし設定
	    setContentView(R.layout.activity_result);

        // adView is created here, before any lifecycle callback that uses it.
        bannerInitialize();
        	    
	    lstView      = (ListView)findViewById(R.id.listView1);
	    txtOrigin    = (TextView)findViewById(R.id.txtOrigin);
        txtDestination  = (TextView)findViewById(R.id.txtDestination);
        txtDate      = (TextView)findViewById(R.id.txtDate);
        txtTime      = (TextView)findViewById(R.id.txtTime);
        txtType      = (TextView)findViewById(R.id.txtType);
        txtFocus     = (TextView)findViewById(R.id.txtFocus);
        btnOrder     = (Button)findViewById(R.id.btnOrder);
        btnBefore    = (Button)findViewById(R.id.btnBefore);
        btnAfter     = (Button)findViewById(R.id.btnAfter);
        prgBar       = (ProgressBar)findViewById(R.id.prgBar);


	    Intent intent = getIntent();
	    origin = intent.getStringExtra("ORIGIN");
	    destination = intent.getStringExtra("DESTINATION");
	    orgcode = intent.getStringExtra("ORGCODE");
	    dstcode = intent.getStringExtra("DSTCODE");
	    year =  intent.getStringExtra("YEAR");;
	    month = intent.getStringExtra("MONTH");;
	    day  = intent.getStringExtra("DAY");;
	    hour  = intent.getStringExtra("HOUR");;
	    minute = intent.getStringExtra("MINUTE");
	    focus = intent.getStringExtra("FOCUS");
        // ORDER and TYPE extras must be present, since equals is called on them; an unknown ORDER
        // falls to "2" and an unknown TYPE to "1". Example: ORDER "距離" gives "1", which is also
        // that label's index in the order dialog, so both paths pick the same link slot.
        if (intent.getStringExtra("ORDER").equals("料金")){order="0";}
        else if (intent.getStringExtra("ORDER").equals("距離")){order="1";}
        else {order="2";}
	    if (intent.getStringExtra("TYPE").equals("普通車")){type="2";}
	    else if (intent.getStringExtra("TYPE").equals("中型車")){type="3";}
	    else if (intent.getStringExtra("TYPE").equals("大型車")){type="4";}
	    else if (intent.getStringExtra("TYPE").equals("特大車")){type="5";}
	    else {type="1";}

	    // Route and on/off codes pass through unchanged; each route is prefixed with G in the URL.
	    route0 = intent.getStringExtra("ROUTE0");
        route1 = intent.getStringExtra("ROUTE1");
        onoff0 = intent.getStringExtra("ONOFF0");
        onoff1 = intent.getStringExtra("ONOFF1");
        

        txtOrigin.setText(origin);
        txtDestination.setText(destination);
        txtDate.setText(year+"/"+month+"/"+day+" ");          
        txtTime.setText(hour+":"+minute);
        // focus "1" labels the time as arrival and any other value as departure; focus must not be
        // null.
        txtFocus.setText(focus.equals("1") ? "到着日時：" : "出発日時：");
        txtType.setText(intent.getStringExtra("TYPE"));
        // The button shows the raw ORDER label while order holds its index.
        btnOrder.setText((intent.getStringExtra("ORDER")));
        
        // The first load runs before the listeners below are attached; it only reads fields
        // already set above.
        loadData();

        btnOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String[] items = {"料金","距離","時間"};
                new AlertDialog.Builder(ResultActivity.this)
                        .setTitle("表示順")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is 0, 1 or 2 in items order, matching the codes from
                                // onCreate, so label and index stay in sync.
                                order=String.valueOf(which);
                                btnOrder.setText(items[which]);
                                loadData();
                            }
                        })
                        .show();
            }

        });
        btnBefore.setOnClickListener(new View.OnClickListener() {
            @Override
       	    public void onClick(View v) {
                // Only rolling past midnight touches the date. Example: hour "0" gives -1, so hour
                // becomes "23" and the Calendar moves back one day, across month and year ends as
                // needed. Results are unpadded, so "09" becomes "8".
                int oldhour = Integer.parseInt(hour)-1;
                 if (oldhour<0){hour = "23";
                     Calendar calendar = Calendar.getInstance();
                     // Calendar months are zero-based, hence minus one here and plus one when read
                     // back.
                     calendar.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
                     calendar.add(calendar.DATE, -1);
                     year = String.valueOf(calendar.get(Calendar.YEAR));
                     month =  String.valueOf(calendar.get(Calendar.MONTH) + 1);
                     day = String.valueOf(calendar.get(Calendar.DATE) );
                 }
                 else {hour = String.valueOf(oldhour);}
                // Labels are refreshed before the reload so they show the new time while loading.
                txtDate.setText(year+"/"+month+"/"+day+" ");
                txtTime.setText(hour+":"+minute);
                loadData();
       	    }            
        });
        btnAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the previous button: hour "23" gives 24, so hour becomes "0" and the
                // date moves forward one day.
                int oldhour = Integer.parseInt(hour)+1;
                if (oldhour>23){hour = "0";
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
                    calendar.add(calendar.DATE, 1);
                    year = String.valueOf(calendar.get(Calendar.YEAR));
                    month =  String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    day = String.valueOf(calendar.get(Calendar.DATE) );
                }
                else {hour = String.valueOf(oldhour);}
                txtDate.setText(year+"/"+month+"/"+day+" ");            
                txtTime.setText(hour+":"+minute);
                loadData();
            }
        });

	}
    /**
     * Builds a plain-text route description from a detail page's HTML by splitting on horizontal
     * rules and line breaks, so it depends on the page's exact markup. Length checks guard every
     * index, so markup it does not match yields a shorter or empty string.
     */
    public String getRoute(String url_html){
        String[] strsplit = url_html.split("<hr size=\"1\">");
        String[] strsplit1=null;
        String route="";
        // Needs at least five rule-separated sections: section 2 holds the summary and section 4
        // the stop list.
        if (strsplit.length>4) {
            strsplit1=strsplit[2].split("<br>");
            // Summary values sit at even line indexes 0, 2, 4, 6 and 8, so more than 8 lines are
            // required; the odd lines are skipped.
            if (strsplit1.length>8) {
                route = route + strsplit1[0].replace("&nbsp;", " ");
                // Red font tags are stripped so highlighted predicted times read as plain text.
                route = route + "所要時間（通常）:" + strsplit1[2] + "所要時間（予測）:" + strsplit1[4].replace("<font color=\"red\">", "").replace("</font>", "");
                route = route + "通常料金:" + strsplit1[6] + "ETC料金:" + strsplit1[8];
            }
            strsplit1=strsplit[4].split("<br>");
            for (int i = 0; i < strsplit1.length; i++) {
                // Each line with the ○ marker starts a stop, and up to five following lines that
                // are neither another marker nor an input tag are attached to it. Example: lines
                // "○A", "X", "Y", "○B" give "\nA", then "X ", then "\n  ↓  Y ", and the loop later
                // reaches "○B" as a new stop.
                if (strsplit1[i].contains("○")) {
                    route=route+"\n"+strsplit1[i].replace("○","");
                    if (strsplit1.length > i+1  && !strsplit1[i + 1].contains("○") && !strsplit1[i + 1].contains("<input")) {
                        route = route + strsplit1[i + 1].replace("&nbsp;", " ").trim() + " ";
                        if (strsplit1.length > i+2 && !strsplit1[i + 2].contains("○") && !strsplit1[i + 2].contains("<input")) {
                            // The second and third follow-on lines get a plus sign inserted after
                            // "予測[".
                            route = route + "\n  ↓  " + strsplit1[i + 2].replace("&nbsp;", "").trim().replace("予測[", "予測[+").replace("<font color=\"red\">", "").replace("</font>", "") + " ";
                            if (strsplit1.length > i+3 && !strsplit1[i + 3].contains("○") && !strsplit1[i + 3].contains("<input")) {
                                route = route + "\n  ↓  " + strsplit1[i + 3].replace("&nbsp;", "").trim().replace("予測[", "予測[+").replace("<font color=\"red\">", "").replace("</font>", "") + " ";
                                if (strsplit1.length > i+4 && !strsplit1[i + 4].contains("○") && !strsplit1[i + 4].contains("<input")) {
                                    // The fourth and fifth follow-on lines are cut at the first
                                    // link tag, keeping only the text before it.
                                    route = route + "\n  ↓  " + strsplit1[i + 4].split("<a")[0].replace("&nbsp;", "").trim() + " ";
                                    if (strsplit1.length > i+5 && !strsplit1[i + 5].contains("○") && !strsplit1[i + 5].contains("<input")) {
                                        route = route + "\n  ↓  " + strsplit1[i + 5].split("<a")[0].replace("&nbsp;", "").trim() + " ";
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return route;
    }

    /**
     * Clears old cards and shows the progress bar on the calling main thread, then does all
     * network work on a new thread. Phase one fills the list and cards from the summary page;
     * phase two fetches per-route details and refreshes both.
     */
    public void loadData() {
        // Captured so every later check can compare against the current count; the increment runs
        // on the main thread, where this method is called from onCreate and the listeners.
        final int load = ++loadCount;
        prgBar.setVisibility(View.VISIBLE); //プログレスバー表示
		final LinearLayout layout = (LinearLayout) findViewById(R.id.lnrResult);
		layout.removeAllViews(); //以前の情報をクリア

    	new Thread(new Runnable(){
    		public void run() {

    		    //各ルートの料金・距離・所要時間・ルート取得
            	String url1=
                		"https://search.w-nexco.co.jp/mobile/result.php?"+
                        "si="+orgcode+"&ei="+dstcode+"&cartyp="+type+
                        "&pass_c1="+onoff0+"&pass_r1=G"+route0+
				        "&pass_c2="+onoff1+"&pass_r2=G"+route1+
				        "&year_month="+year+"_"+month+"&day="+day+"&time="+hour+"&min="+minute+"&rev_flg="+focus;
				// url1 carries every query field as-is; its result page holds the sort links and
				// detail links.
				Log.i("url1",url1);

				String url2 ="";
				// Slots follow the order codes 0, 1 and 2, so link[order] later picks the
				// requested sort.
				String[] link ={"","",""};
				String[] strName={"ルート1","ルート2","ルート3"};
				// null marks a route that was not parsed; the card loops stop at the first null.
				String[] strFare  = {null,null,null};
                String[] strFarect  = {null,null,null};
				String[] strDist  = {null,null,null};
				String[] strTime0 = {null,null,null};
				String[] strDate  = {null,null,null};
				String[] strTime  = {null,null,null};
                String[] strRoute = {null,null,null};
                int routeNum = 0; //取得できたルート数
            	try {

            		// Each fetch waits up to 5 seconds, and the count check right after drops the
            		// result if a newer load started meanwhile.
            		Document document1 = Jsoup.connect(url1).timeout(5000).get();
            		if (load != loadCount) return;
            		Elements links= document1.getElementsByTag("A");
            		// Sort links are recognised by their text; a detail link found here is what
            		// the single-route case uses.
            		for (int i=0;i<links.size();i++) {
            			if (links.get(i).text().indexOf("料金順") >= 0) {
            				link[0] = links.get(i).attr("href").toString();
            			} else if (links.get(i).text().indexOf("距離順") >= 0) {
            				link[1] = links.get(i).attr("href").toString();
            			}else if (links.get(i).text().indexOf("時間順") >= 0) {
            				link[2] = links.get(i).attr("href").toString();
            			}else if (links.get(i).text().indexOf("詳細") >= 0) {
                            DetailUrl[0]= links.get(i).attr("href").toString();
                        }
            		}

            		//欠けている並び順のリンクを他のリンクから補う
            		if (link[0].equals("")){
            			// Only the first empty slot is filled, by rewriting the srttyp value of
            			// another link. Example: with link[0] empty and link[1] holding srttyp=1,
            			// link[0] becomes that link with srttyp=0.
            			link[0]=link[1].replace("srttyp=1","srttyp=0");
            		}else if (link[1].equals("")){
            			link[1]=link[0].replace("srttyp=3","srttyp=1");
            		}else if (link[2].equals("")){
            			link[2]=link[0].replace("srttyp=3","srttyp=2");
            		}

            		// No sort links means the page holds one route, read from its plain text.
            		if (link[0].equals("") && link[1].equals("") && link[2].equals("")){
            			//並び順のリンクがない場合は，1ルートだけの結果として読み取る
            			String[] strspl=document1.text().split("ルート");
                        // Without the split marker no route is found: the toast is shown on the
                        // main thread and the thread ends before any list is built.
                        if (strspl.length<2){
                            handler.post(new Runnable() {
                                public void run() {
                                    if (load != loadCount) return;
                                    prgBar.setVisibility(View.INVISIBLE); //プログレスバー非表示
                                    Toast.makeText(ResultActivity.this,"経路が見つかりませんでした。\n入力されたインターチェンジがハーフインターチェンジ（一方通行）ではないかご確認ください。",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
            			// Non-breaking spaces become spaces, and the three replacements collapse
            			// runs of up to eight spaces (8 to 4 to 2 to 1), so the split yields the
            			// values at fixed token positions 1 to 4.
            			strspl=strspl[1].replace("\u00A0"," ").replace("  "," ").replace("  "," ").replace("  "," ").split(" ");
            			strFare[0]= strspl[1];
            			strDist[0]= strspl[2];
            			// Here token 3 goes to the normal-time array, while the multi-route branch
            			// below puts it in the predicted-time array.
            			strTime0[0]= strspl[3];
            			strRoute[0]= strspl[4];
            			routeNum = 1;
            		}else{
                        // The sort link is a query string appended to the result page path, and
                        // order picks the slot.
                        url2="https://search.w-nexco.co.jp/mobile/result.php"+link[Integer.parseInt(order)];
                        Log.i("url2",url2);

                        Document document2 = Jsoup.connect(url2).timeout(5000).get();
                        if (load != loadCount) return;
                        Elements links2= document2.getElementsByTag("A");
                        // Each detail link on the sorted page is one route, so routeNum counts
                        // them in page order and DetailUrl is overwritten from index 0.
                        for (int i=0;i<links2.size();i++){
                            if (links2.get(i).text().indexOf("詳細")>=0){
                                DetailUrl[routeNum] = links2.get(i).attr("href").toString();
                                routeNum += 1;
                            }
                        }
                        // Splitting the text on the detail word leaves route j's summary in piece
                        // j+1, parsed with the same space collapsing and token positions as the
                        // single-route case.
                        String[] strspl = document2.text().split("詳細");
                        for (int j = 0; j < routeNum; j++) {
                            String[] strItems = strspl[j+1].replace("\u00A0", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").split(" ");
                            strFare[j] = strItems[1];
                            strDist[j] = strItems[2];
                            strTime[j] = strItems[3];
                            strRoute[j] = strItems[4];
                        }
                    }

                 }  catch (IOException e) {
                        // Both fetches that can throw here run before routeNum changes, so a
                        // failure leaves it at 0. An empty list is set, no cards or detail fetches
                        // follow, and the posts below still hide the progress bar.
                        e.printStackTrace();
                }
                    //各ルートの料金・距離・所要時間・ルート取得　ここまで
                //一覧の生成　ここから
                final List<HashMap<String,String>> listData=new ArrayList<HashMap<String, String>>();
                // First-pass rows: values not yet fetched show the pending text until phase two
                // builds listData1.
                for (int i = 0; i < routeNum; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key_Title", strName[i]);
                    map.put("key_Fare", "通常料金：" + strFare[i] + " ");
                    map.put("key_Distance", "距離：" + strDist[i]);
                    map.put("key_Time", "通常走行所要時間： 取得中 ");
                    map.put("key_Route","ルート：" + strRoute[i]);
                    map.put("key_ETC","　ETC割引： 取得中");
                    map.put("key_Delay","渋滞予測所要時間：" + strTime[i] + " ");
                    map.put("key_Date","渋滞予測到着時刻： 取得中 ");
                    listData.add(map);
                }
                // Checked again before the adapter field is replaced, since a newer load may have
                // started while parsing.
                if (load != loadCount) return;
                adapter = new SimpleAdapter(
    				ResultActivity.this,
    				listData,
					R.layout.list,
    				new String[] { "key_Title", "key_Fare", "key_Distance", "key_Time","key_Route","key_ETC","key_Delay","key_Date"},
    				new int[]    { R.id.txtTitle, R.id.txtFare, R.id.txtDistance, R.id.txtTime,R.id.txtRoute,
                            R.id.txtETC,R.id.txtDelay,R.id.txtDate }
    			);

                // Posts queue in order, so the list is set before the cards are built, and both
                // before the phase-two updates.
                handler.post(new Runnable() { //取得した情報をListViewにセット
                    public void run() {
                        if (load != loadCount) return;
                        prgBar.setVisibility(View.INVISIBLE);
                        lstView.setAdapter(adapter);
                    }});

               //一覧の生成　ここまで
            	final String[] aryTitle=strName; //タイトル（ルート1・2・3）
                // These alias the arrays rather than copy them, so writes to strTime0 through
                // aryTime and to strDate in the detail loop reach the later card updates.
                final String[] aryFare=strFare; //通常料金
                final String[] aryDistance=strDist; //距離
                final String[] aryTime=strTime0; //通常走行所要時間
                final String[] aryDate=strDate; //渋滞予測到着時刻 (HH:mm)
                final String[] aryDelay=strTime; //渋滞予測所要時間

				// Filled by the card-building post and read by the update post, which always runs
				// after it. If the first returns early for a newer load, so does the second, since
				// loadCount only grows.
				final TextView[]  txtETC = new TextView[3];
				final TextView[]  txtDuration  = new TextView[3];
				final TextView[]  txtDate  = new TextView[3];

                handler.post(new Runnable() {
                    public void run() {
                        if (load != loadCount) return;
                        prgBar.setVisibility(View.INVISIBLE);
    					LinearLayout layout = (LinearLayout) findViewById(R.id.lnrResult);
                        // One card per parsed route, stopping at the first null fare, so at most
                        // three.
                        for (int i = 0; i < 3; i++) {
                            if (aryFare[i] == null) break;
                            // Copied into a final for the click listener, which reads routes[k] at
                            // tap time.
                            final int k = i;

                            LinearLayout layout1 = new LinearLayout(ResultActivity.this);
                            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(MP, WC);
                            // Margins are in pixels.
                            lparam.setMargins(10, 15, 10, 15);
                            layout1.setOrientation(LinearLayout.VERTICAL);
                            layout1.setBackgroundResource(R.drawable.rectangle_green);
                            layout.addView(layout1, lparam);

                            TextView txtTitle = new TextView(ResultActivity.this);
                            txtTitle.setText(aryTitle[i]);
                            txtTitle.setTextSize(18);
                            txtTitle.setTextColor(Color.argb(200, 130, 150, 0));
                            layout1.addView(txtTitle);

                            LinearLayout layout2 = new LinearLayout(ResultActivity.this);
                            LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams(MP, WC);
                            layout2.setOrientation(LinearLayout.HORIZONTAL);
                            layout1.addView(layout2, lparam2);

                            TextView txtFare = new TextView(ResultActivity.this);
                            txtFare.setText("通常料金：" + aryFare[i]);
                            txtFare.setTextColor(Color.argb(200, 0, 0, 255));
                            layout2.addView(txtFare);

                            txtETC[i] = new TextView(ResultActivity.this);
                            txtETC[i].setText("　ETC割引： 取得中");
                            txtETC[i].setTextColor(Color.argb(200, 0, 0, 255));
                            layout2.addView(txtETC[i]);

                            TextView txtDistance = new TextView(ResultActivity.this);
                            txtDistance.setText("距離：" + aryDistance[i]);
                            layout1.addView(txtDistance);

                            txtDuration[i] = new TextView(ResultActivity.this);
                            txtDuration[i].setText("通常走行所要時間： 取得中 ");
                            txtDuration[i].setTextColor(Color.argb(200, 0, 0, 255));
                            layout1.addView(txtDuration[i]);

                            TextView txtTime = new TextView(ResultActivity.this);
                            txtTime.setText("渋滞予測所要時間：" + aryDelay[i] + " ");
                            layout1.addView(txtTime);

                            txtDate[i] = new TextView(ResultActivity.this);
                            txtDate[i].setText("渋滞予測到着時刻： 取得中 ");
                            txtDate[i].setTextColor(Color.argb(200, 0, 0, 255));
                            layout1.addView(txtDate[i]);

                            layout1.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View arg0) {
                                       // Until phase two stores this route's description, a tap
                                       // only shows a please-wait toast.
                                       if (routes[k]==null){
                                           Toast.makeText(ResultActivity.this,"計算中です。もうしばらくお待ちください",Toast.LENGTH_SHORT).show();
                                       } else {
                                           new AlertDialog.Builder(ResultActivity.this)
                                                   .setTitle("ルート詳細")
                                                   .setMessage(routes[k])
                                                   .setPositiveButton("共有", new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           // Shares the route description as plain text through
                                                           // the system chooser.
                                                           Intent intent = new Intent();
                                                           intent.setAction(Intent.ACTION_SEND);
                                                           intent.putExtra(Intent.EXTRA_TEXT, routes[k]);
                                                           intent.setType("text/plain");
                                                           Intent intent3 = Intent.createChooser(intent, null);
                                                           startActivity(intent3);

                                                     }
                                                   }).setNegativeButton("Close", null)
                                                   .show();
                                       }
                                   }});
                            }
                        RelativeLayout layout9 = new RelativeLayout(ResultActivity.this);
                        layout.addView(layout9,new RelativeLayout.LayoutParams(MP, MP));
                    }});

                //クリック時に表示するルート詳細・ETC料金・到着時刻の取得
                routes[0]=null;
                routes[1]=null;
                routes[2]=null;

				// Each route needs two fetches of up to 20 seconds each, its detail page and then
				// its predicted-time page, done route by route. routes was cleared just before, so
				// a tap waits for the new description.
				for(int i=0;i<routeNum;i++) {
					try {
						Document dataDetail = Jsoup.connect("https://search.w-nexco.co.jp/mobile/"+DetailUrl[i]).timeout(20000).get();
						if (load != loadCount) return;
						routes[i]=getRoute(dataDetail.html());

						String[] strspl = dataDetail.text().split("ETC料金：");
    					// The ETC fare is the second space-separated token after the label; token
    					// 0 is whatever directly follows the colon.
    					strFarect[i] = strspl[1].split(" ")[1];
    					String[] strTimeDate=dataDetail.html().split("○");
    					//最後の区間の括弧内から到着時刻（*時*分）を取り出す
    					String strLast=strTimeDate[strTimeDate.length -1 ];
    					// Arrival time is read from the first parentheses in the last ○ section
    					// and split on the hour and minute characters. Example: "(14時5分)" gives
    					// "14" and "5", formatted as "14:05".
    					strTimeDate=strLast.split("\\(")[1].split("\\)")[0].split("時");
    					String[] strTimeDate1=strTimeDate[1].split("分");
    					strDate[i] = String.format("%1$02d:%2$02d", Integer.parseInt(strTimeDate[0]), Integer.parseInt(strTimeDate1[0] ) );
    					// Normal travel time is the second token after the first 通常 in the page
    					// text; writing through aryTime fills strTime0.
    					aryTime[i] = dataDetail.text().split("通常")[1].split(" ")[1];

    					// The predicted-time page is queried at the computed arrival hour and
    					// minute, with the search's year, month and day, and its result overwrites
    					// strTime[i].
    					ExpectUrl[i]="https://search.w-nexco.co.jp/mobile/"+DetailUrl[i].replace("detail.php?","time_detail.php?")
    					+"&sl_year_month="+year+"_"+month+"&sl_day="+day+"&sl_time="+strTimeDate[0]+"&sl_min="+strTimeDate1[0];
                        Document DocRos = Jsoup.connect(ExpectUrl[i]).timeout(20000).get();
                        strspl = DocRos.text().split("予測所要時間：");
                        strTime[i] = strspl[1].split(" ")[0];

					} catch (IOException e) {
						e.printStackTrace();
						// Stops the fetches for all remaining routes, not only this one, leaving
						// their ETC fares null.
						break;
    				}
    			}
                // Phase-two rows replace the pending texts with fetched values; routes not reached
                // show null.
                final List<HashMap<String,String>> listData1=new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < routeNum; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key_Title", strName[i]);
                    map.put("key_Fare", "通常料金：" + strFare[i] + " ");
                    map.put("key_Distance", "距離：" + strDist[i]);
                    map.put("key_Time", "通常走行所要時間：" + strTime0[i]+ " ");
                    map.put("key_Route","ルート：" + strRoute[i]);
                    map.put("key_ETC","　ETC料金：" +strFarect[i]);
                    map.put("key_Delay","渋滞予測所要時間：" + strTime[i]);
                    map.put("key_Date","渋滞予測到着時刻：" + strDate[i] + " ");
                    listData1.add(map);
                }
                if (load != loadCount) return;
                adapter = new SimpleAdapter(
    				ResultActivity.this,
    				listData1,
					R.layout.list,
    				new String[] { "key_Title", "key_Fare", "key_Distance", "key_Time", "key_Route","key_ETC","key_Delay","key_Date"},
    				new int[]    { R.id.txtTitle, R.id.txtFare, R.id.txtDistance, R.id.txtTime,R.id.txtRoute,
                            R.id.txtETC,R.id.txtDelay,R.id.txtDate }
    			);

                handler.post(new Runnable() { //取得した情報をListViewにセット
                    public void run() {
                        if (load != loadCount) return;
                        lstView.setAdapter(adapter);
                    }});

                final String[] aryETC=strFarect; //ETC料金
                // Updates only the three pending fields of each card; the delay text is not
                // touched here.
                handler.post(new Runnable() {
                    public void run() {
                        if (load != loadCount) return;
                        for(int i=0;i<3;i++) { //ルート毎のインデックス
                            // Stops at the first route without an ETC fare, so after a failed
                            // fetch the later cards keep their pending text.
                            if (aryETC[i] == null) break;
                            txtETC[i].setText("　ETC料金："+aryETC[i]);
                            txtDuration[i].setText("通常走行所要時間："+aryTime[i]+" ");
                            txtDate[i].setText("渋滞予測到着時刻："+aryDate[i]+" ");
                        }
                    }});
           }

        }).start();

	}

	@Override
	protected void onResume(){
		super.onResume();
		// adView comes from bannerInitialize in onCreate, so it exists for every lifecycle call.
		// It is resumed after the superclass call but paused and destroyed before it.
		adView.resume();
	}
	@Override
	protected void onPause(){
		adView.pause();
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		adView.destroy();
		super.onDestroy();
	}

    /**
     * Initialises the Mobile Ads SDK without waiting for completion and registers the test device
     * ids from string resources, so those devices receive test ads.
     */
    private void adInitialize() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplication(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Set your test devices.
        final RequestConfiguration.Builder configBuilder =
                new RequestConfiguration.Builder().setTestDeviceIds(
                        Arrays.asList(
                                getString(R.string.ad_device_test1_id),
                                getString(R.string.ad_device_test2_id),
                                getString(R.string.ad_device_test3_id),
                                getString(R.string.ad_device_test4_id),
                                getString(R.string.ad_device_test5_id)
                        )
                );
        MobileAds.setRequestConfiguration(configBuilder.build());
    }

    /**
     * Sizes the container to 50 dp in pixels before loadBanner rescales that height, so this order
     * matters.
     */
    private void bannerInitialize() {
        adInitialize();
        adContainerView = findViewById(R.id.view_adcontainer);
        ViewGroup.LayoutParams params = adContainerView.getLayoutParams();
        // Example: at density 2.0 the container becomes 100 px.
        params.height = (int) (50 * getResources().getDisplayMetrics().density);
        adContainerView.setLayoutParams(params);
        adView = new AdView(getApplication());
        adView.setAdUnitId(getString(R.string.ad_unit_banner3_id));
        adContainerView.addView(adView);
        loadBanner();
    }
    private FrameLayout adContainerView;
    private AdView adView;
    private void loadBanner() {
        // Create an ad request.
        AdSize adSize = getAdSize();
        // Looks up the same container that the field holds.
        FrameLayout adContainerView = findViewById(R.id.view_adcontainer);
        ViewGroup.LayoutParams params = adContainerView.getLayoutParams();
        // Dividing by 50 recovers the density, and multiplying by the adaptive height converts it
        // to pixels. Example: 100 px with an adaptive height of 60 dp gives 120 px.
        params.height = (int)(params.height/50.0*adSize.getHeight());
        adContainerView.setLayoutParams(params);
        adView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation at the full screen
     * width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1080 px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
