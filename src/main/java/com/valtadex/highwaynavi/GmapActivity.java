/*
 * Shows a map on which the user browses nearby highway interchange and toll-road markers, picks an
 * origin and a destination interchange, and hands both back to the calling activity. onCreate sets
 * up the banner ad, the buttons and the two slide-in panels, adds a MapFragment and asks for
 * location permission. onMapReady then installs the camera-idle listener: each time the camera
 * stops, drawMarker fetches markers on a worker thread and posts them to the UI thread, and
 * removeMarkers caps how many stay on the map. Tapping an interchange marker writes it into the
 * static origin or destination fields, which the Search button and the Back key copy into the
 * result Intent. onPause saves the camera to the default SharedPreferences, and PlacetoAddress
 * moves the camera to a place found by the Geocoding web service.
 */
package com.valtadex.highwaynavi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmapActivity extends AppCompatActivity implements  OnMapReadyCallback{
    /**
     * The six static route fields hold the origin and destination interchange as a name, a code
     * and a "cname" value. Being static, they are shared by every instance of this activity, so
     * onCreate resets all six to the empty string. Within this class the two "cname" fields are
     * only ever set to that empty string.
     */
    static String originname;
    static String origincode;
    static String origincname;
    static String destinationname;
    static String destinationcode;
    static String destinationcname;
    /**
     * Static, and set to 1 when the user presses the my-location button.
     */
    static int firstflag;

    private EditText edtArea;
    private Button btnSound;
    private Button btnMove;
    private Button btnIntent;
    private Button btnSearch;
    private Button btnTraffic;
    private Button btnPoint;
    private Button btnRefresh;
    private Timer locationTimer;

    /**
     * Written by onLocationChanged from each Location it receives.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Request code passed to every permission request in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_MULTI_PERMISSIONS = 101;
    FusedLocationProviderClient fusedLocationClient;

    /**
     * Markers placed by setupMap from the local database; cleared at the start of each setupMap
     * call together with mMap.clear().
     */
    List<Marker> station = new ArrayList<Marker>();
    int iconflag = 0;
    /**
     * 0 while the map shows the normal style, 1 while it shows hybrid; the map-type button reads
     * and flips it.
     */
    private int maptype=0;
    /**
     * Set to 1 by the my-location button.
     */
    int locationflag = 0;
    int compassFlag = 0;
    int compassTemp = 0;
    /**
     * setupMapOld keeps its interchange markers here and its toll-road markers in tollroad, so
     * each refresh can remove exactly the markers that were present before it.
     */
    List<Marker> icstation = new ArrayList<Marker>();
    List<Marker> tollroad = new ArrayList<Marker>();
    /**
     * Null until onMapReady runs. Click handlers dereference it directly, so they assume the map
     * has already loaded; onPause checks mapready first.
     */
    public GoogleMap mMap;
    /**
     * 0 from onCreate until onMapReady sets it to 1; onPause and onRequestPermissionsResult check
     * it before touching mMap.
     */
    int mapready;

    /**
     * Both are created in bannerInitialize during onCreate; onResume, onPause and onDestroy call
     * adView without a null check, so bannerInitialize has to keep running in onCreate before
     * those lifecycle methods.
     */
    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Built with no Looper argument while the activity is being constructed on the main thread, so
     * it is bound to that thread; the worker threads post every map and view change through it.
     */
    Handler handler = new Handler();

    /**
     * Markers added by drawMarker, oldest first. They are appended only from handler posts on the
     * UI thread and trimmed by removeMarkers on the same thread, so the list is never touched from
     * two threads at once.
     */
    List<Marker> markers = new ArrayList<Marker>();

    String lastUrl;

    long time;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gmap2);
        // Runs right after the layout is set because it looks up the ad container inside that
        // layout; it also creates adView, which the later lifecycle methods depend on.
        bannerInitialize();

        mapready = 0;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        edtArea = (EditText)findViewById(R.id.edtArea);

        btnSound =(Button)findViewById(R.id.btnSound);
        btnMove =(Button)findViewById(R.id.btnMove);
        btnIntent = (Button)findViewById(R.id.btnIntent);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnTraffic = (Button)findViewById(R.id.btnTraffic);
        btnPoint = (Button)findViewById(R.id.btnPoint);

        // Clears any route chosen in an earlier instance, because the static fields outlive the
        // activity and would otherwise leak into this instance's result.
        destinationname = "";
        destinationcname = "";
        destinationcode = "";
        originname = "";
        origincode = "";
        origincname = "";

        //マップ切替
        final Button btnMap = (Button)findViewById(R.id.btnMap);
        // Flips between normal and hybrid styles and records the new state in maptype. The handler
        // uses mMap directly, so it relies on the map having loaded through onMapReady.
        btnMap.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(maptype==0){
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    maptype=1;
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    maptype=0;
                }
            }
        });




        // スライドインメニュー
        // ########## 地点検索 ###########
        final LinearLayout lnrPlacesearch = (LinearLayout)findViewById(R.id.lnrPlacesearch);
        // The panel starts GONE and only the open button shows; the open handler makes it visible
        // as the slide begins.
        lnrPlacesearch.setVisibility(View.GONE);
        final Button btnClosePlacesearch = (Button)findViewById(R.id.btnClosePlacesearch);
        final Button btnOpenPlacesearch = (Button)findViewById(R.id.btnOpenPlacesearch);
        btnOpenPlacesearch.setOnClickListener(new OnClickListener(){
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v){
        		// Passing true makes every animation in the set share the set's interpolator; the
        		// set holds only the one translation and runs for 1000 ms.
        		AnimationSet animSet = new AnimationSet(true);
            	// X moves in pixels from -(panel width - close button width) to 0, and Y stays at 0.
            	// With a 600 px panel and a 100 px close button, the panel starts at -500 and
            	// slides right into place.
            	Animation anim = new TranslateAnimation(Animation.ABSOLUTE, lnrPlacesearch.getWidth() * -1 + btnClosePlacesearch.getWidth() , Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            	animSet.addAnimation(anim);
            	animSet.setDuration(1000);
            	// The visibility is switched in onAnimationStart, so the open button vanishes at
            	// once and the panel is already visible while it slides in from the left.
            	animSet.setAnimationListener(new Animation.AnimationListener() {
            		@Override
            		public void onAnimationStart(Animation animation) {
            			btnOpenPlacesearch.setVisibility(View.INVISIBLE);
            			lnrPlacesearch.setVisibility(View.VISIBLE);
            		}
            		@Override
            		public void onAnimationEnd(Animation animation) {
            		}
            		@Override
            		public void onAnimationRepeat(Animation animation) {

            		}
            	});
            	// The animation is attached to the panel and then started at once, so the slide
            	// begins on the next frame.
            	lnrPlacesearch.setAnimation(animSet);
            	lnrPlacesearch.startAnimation(animSet);
            }
        });
        btnClosePlacesearch.setOnClickListener(new OnClickListener(){
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v){
    			// Looks the same panel up again by id; it is the same view as the final local
    			// captured above.
    			final LinearLayout lnrPlacesearch = (LinearLayout)findViewById(R.id.lnrPlacesearch);
            	AnimationSet animSet = new AnimationSet(true);
            	// This is the opening slide reversed: X goes from 0 to -(panel width - close
            	// button width). With a 600 px panel and a 100 px close button it ends at -500,
            	// leaving a strip as wide as the close button on screen.
            	Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, lnrPlacesearch.getWidth() * -1 + btnClosePlacesearch.getWidth() , Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            	animSet.addAnimation(anim);
            	animSet.setDuration(1000);
            	animSet.setAnimationListener(new Animation.AnimationListener() {
            		@Override
            		public void onAnimationStart(Animation animation) {
            		}
            		@Override
            		public void onAnimationEnd(Animation animation) {
            			// The panel is hidden and the open button restored only after the slide
            			// finishes; setting GONE at the start would hide the panel before the
            			// slide could be seen.
            			btnOpenPlacesearch.setVisibility(View.VISIBLE);
            			lnrPlacesearch.setVisibility(View.GONE);
            		}
            		@Override
            		public void onAnimationRepeat(Animation animation) {

            		}
            	});
            	lnrPlacesearch.setAnimation(animSet);
            	lnrPlacesearch.startAnimation(animSet);
            }
        });

        // ########## 設定 ###########
        final LinearLayout lnrSettings = (LinearLayout)findViewById(R.id.lnrSettings);
        // The settings panel follows the same pattern as the place-search panel: it starts GONE,
        // slides in from the left when opened and becomes GONE again when its closing slide ends.
        lnrSettings.setVisibility(View.GONE);
        final Button btnCloseSettings = (Button)findViewById(R.id.btnCloseSettings);
        final Button btnOpenSettings = (Button)findViewById(R.id.btnOpenSettings);
        btnOpenSettings.setOnClickListener(new OnClickListener(){
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v){
        		AnimationSet animSet = new AnimationSet(true);
            	// The same offset formula as the place-search panel, using the settings panel's
            	// width and its own close button.
            	Animation anim = new TranslateAnimation(Animation.ABSOLUTE, lnrSettings.getWidth() * -1 + btnCloseSettings.getWidth() , Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            	animSet.addAnimation(anim);
            	animSet.setDuration(1000);
            	animSet.setAnimationListener(new Animation.AnimationListener() {
            		@Override
            		public void onAnimationStart(Animation animation) {
            			btnOpenSettings.setVisibility(View.INVISIBLE);
            			lnrSettings.setVisibility(View.VISIBLE);
            		}

            		@Override
            		public void onAnimationEnd(Animation animation) {

            		}
            		@Override
            		public void onAnimationRepeat(Animation animation) {

            		}
            	});
            	lnrSettings.setAnimation(animSet);
            	lnrSettings.startAnimation(animSet);
            }
        });

        btnCloseSettings.setOnClickListener(new OnClickListener(){
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v){
    			// Looks up the same settings panel again by id before building the closing slide.
    			final LinearLayout lnrSettings = (LinearLayout)findViewById(R.id.lnrSettings);
            	AnimationSet animSet = new AnimationSet(true);
            	// Slides from 0 back to -(panel width - close button width); onAnimationEnd below
            	// then sets the panel to GONE and shows the open button again.
            	Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, lnrSettings.getWidth() * -1 + btnCloseSettings.getWidth() , Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            	animSet.addAnimation(anim);
            	animSet.setDuration(1000);
            	animSet.setAnimationListener(new Animation.AnimationListener() {
            		@Override
            		public void onAnimationStart(Animation animation) {
            		}
            		@Override
            		public void onAnimationEnd(Animation animation) {
            			btnOpenSettings.setVisibility(View.VISIBLE);
            			lnrSettings.setVisibility(View.GONE);
            		}
            		@Override
            		public void onAnimationRepeat(Animation animation) {

            		}
            	});
            	lnrSettings.setAnimation(animSet);
            	lnrSettings.startAnimation(animSet);
            }
        });

        btnMove.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Passes the typed text to PlacetoAddress, which geocodes it on a worker thread
                // and moves the camera.
                PlacetoAddress(edtArea.getText().toString());
            }
        });

        btnIntent.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
    			// Builds a geo URI from the current camera, e.g. a center of 35.0, 135.5 at zoom
    			// 12.0 gives "geo:35.0,135.5?z=12.0", and hands it to whatever app handles
    			// ACTION_VIEW for that scheme.
    			intent.setData(Uri.parse("geo:"+String.valueOf(mMap.getCameraPosition().target.latitude)+","+String.valueOf(mMap.getCameraPosition().target.longitude)+"?z="+String.valueOf(mMap.getCameraPosition().zoom)));
    			startActivity(intent);
            }
        });


        final Button btnApps = (Button) findViewById(R.id.btnApps);

        // Locale.equals compares language, country and variant, so only a default locale of
        // exactly Japanese-Japan keeps the button; for example a plain Japanese locale with no
        // country hides it.
        if(! Locale.JAPAN.equals(Locale.getDefault())) {
            // 日本語以外
            btnApps.setVisibility(View.GONE);
        }
        // Shows a dialog about how GPS data is used; YES opens the privacy policy page in a
        // browser, and NO only closes the dialog.
        btnApps.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                //ベースアラートダイアログの生成
                AlertDialog.Builder builder = new AlertDialog.Builder(GmapActivity.this);
                //ボタンをクリックしたときの動作
                builder.setTitle("プライバシーポリシー")
                        .setMessage("このアプリは地図上に自機位置を表示するためにGPS情報を取得しています。\nこのGPS情報を収集することはありません。\nプライバシーポリシーを参照しますか？")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                Uri uri = Uri.parse("https://apps.roadmaker.example/apps/privacypolicy-jp/");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("NO",null)
                        .show();
            }
        });



        btnTraffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the traffic layer by reading its current state from the map, so no
                // separate flag needs to be kept in sync.
                if(mMap.isTrafficEnabled()){
                    mMap.setTrafficEnabled(false);
                }else{
                    mMap.setTrafficEnabled(true);
                }
            }
        });

        // Returns the current selection to the caller with flag 1 and closes the screen. The Back
        // key in onKeyDown returns the same six extras with flag 0, so the caller can tell a
        // search request from a plain exit.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("orgname", originname);
                intent.putExtra("orgcname", origincname);
                intent.putExtra("orgcode", origincode);
                intent.putExtra("dstname", destinationname);
                intent.putExtra("dstcname", destinationcname);
                intent.putExtra("dstcode", destinationcode);
                intent.putExtra("flag", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnPoint.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Both flags are set whether or not a location fix exists.
                firstflag = 1;
                locationflag = 1;
                // getMyLocation is null until the my-location layer is enabled and has a fix, and
                // nothing happens in that case. Otherwise only the center moves: zoom, tilt and
                // bearing are copied from the current camera.
                if(mMap.getMyLocation() != null)
                {
                    float tilt = mMap.getCameraPosition().tilt;
                    float bearing = mMap.getCameraPosition().bearing;
                    float zoom = mMap.getCameraPosition().zoom;
                    LatLng latlng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
                    CameraUpdate cp = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoom, tilt, bearing));
                    mMap.animateCamera(cp);
                }
            }
        });

        btnSound.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){

                // android端末の音声認識機能呼び出し
                try {

                    // Starts the device's speech recognizer in free-form mode. Its candidates come
                    // back to onActivityResult under request code 0, and the catch covers devices
                    // that have no recognizer.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"地名");
                    startActivityForResult(intent, 0);

                } catch (ActivityNotFoundException e) {

                    Toast.makeText(GmapActivity.this, "音声認識に対応してない機種です" , Toast.LENGTH_SHORT).show();
                }
            }
        });



        // The map fragment is added in code into the R.id.map container. getMapAsync later calls
        // onMapReady on the main thread, and mMap stays null until then.
        MapFragment mapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map, mapFragment);
        fragmentTransaction.commit();

        // マップ準備（非同期）
        mapFragment.getMapAsync(this);



        // Asks only for what is missing: both permissions if neither is granted, otherwise the
        // single missing one; when both are already granted nothing is asked, and onMapReady
        // enables location by itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_MULTI_PERMISSIONS);



        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_MULTI_PERMISSIONS);

        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_MULTI_PERMISSIONS);
        }



    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The ready flag is set first so that a permission result arriving from now on can enable
        // the location layer.
        mapready = 1;
        mMap = googleMap;
        // Sets a fixed starting camera at zoom 12; the intent extras below replace it when
        // present.
        LatLng initPos = new LatLng(35.681535 , 139.765357);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initPos,12.0f));
        //■geo:インテントの地点（マイクロ度）とズームへ
        Intent intent = getIntent();
        // LAT and LNG are integer strings in micro-degrees, e.g. "34500000" / 1E6 = 34.5; ZOOM is
        // a float string. Only LAT is tested, so LNG and ZOOM must come with it or a parse fails.
        if (intent.getStringExtra("LAT") != null) {
            LatLng geoPos = new LatLng(Integer.parseInt(intent.getStringExtra("LAT")) / 1E6, Integer.parseInt(intent.getStringExtra("LNG")) / 1E6);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geoPos, Float.parseFloat(intent.getStringExtra("ZOOM"))));
        }

        mMap.setBuildingsEnabled(true);

        mMap.setIndoorEnabled(true);

        // Each time the camera stops, markers around the new center are requested. drawMarker only
        // starts a thread, and its handler posts cannot run until this callback returns, so
        // removeMarkers trims markers from earlier fetches only. Any exception here is swallowed.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                try {
                    drawMarker(mMap.getCameraPosition().target);




                    removeMarkers(0);
                }
                catch(Exception e){}
            }
        });

        //カメラ移動してる時の処理
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {

            }
        });

        // ROADクリック時のリスナ

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

            }
        });


        // Chooses a dialog by the snippet: one containing "http" is a toll-road entry whose
        // snippet is a fee-table URL; an empty snippet just repeats the title; any other snippet
        // is an interchange that can be set as origin or destination. Returning true consumes the
        // tap, so the map's default info window and camera move do not happen.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {


            @Override
            public boolean onMarkerClick(final Marker marker)
            {

                String str = marker.getSnippet();
                if (str.contains("http")){

                    final String[] types = {"料金表を表示(WEB)","キャンセル"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(GmapActivity.this);
                    builder.setIcon(R.drawable.tollroad);
                    builder.setTitle(marker.getTitle());
                    builder.setItems(types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0://料金表を表示(WEB)
                                    // The snippet itself is the URL, as the contains("http") test
                                    // above established.
                                    String url = marker.getSnippet();
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(i);
                                    break;
                            }
                        }
                    });
                    builder.show();

                }else if(str.equals("")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(GmapActivity.this);
                    builder.setIcon(R.drawable.tollroad);
                    builder.setTitle(marker.getTitle());
                    builder.setMessage(marker.getTitle());
                    builder.setPositiveButton("OK", null);
                    builder.show();

                }else{

                    //ベースアラートダイアログの生成
                    final String id  = marker.getSnippet();
                    // Only the first two items change the route; "cancel", like dismissing the
                    // dialog, leaves the stored fields as they were.
                    final String[] types = {"出発ICに設定","到着ICに設定","キャンセル"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(GmapActivity.this);
                    builder.setIcon(R.drawable.interchange);
                    builder.setTitle(marker.getTitle());

                    builder.setItems(types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0://発IC;出発
                                    originname = marker.getTitle();
                                    // The stored code is the whole snippet string. The marker
                                    // title becomes the name.
                                    origincode = id;
                                    break;
                                case 1://着IC；目的地
                                    destinationname = marker.getTitle();
                                    destinationcode = id;
                                    break;
                                case 2://キャンセル
                                    break;
                            }
                        }
                    });
                    builder.show();


                }
                return true;
            }
        });


        // Needs only one of the two location permissions. It shows the blue my-location dot but
        // hides the map's own location button, since btnPoint takes that role, and then centers
        // the camera on the last known fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            moveToMylocation();
        }



    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {

            // Either permission is enough, as in onMapReady; the explanation dialog is shown
            // only when both are denied.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 取得ＯＫ

                if (mapready != 1){
                    return;
                }

                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                moveToMylocation();




            } else {
                // 拒否 → 何か出す
                new AlertDialog.Builder(GmapActivity.this)
                        .setTitle("パーミッションの追加説明")
                        .setMessage("このアプリはGPSによる現在地の測位情報を利用して地図上にユーザーの位置を表示しているのでGPS使用の許可が必要です。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
            }

        }
    }

    /**
     * Asks the fused client for the last known fix; the success listener runs on the main thread.
     * It keeps the current zoom and reads mMap, so it is called only after onMapReady has set the
     * map.
     */
    private void moveToMylocation(){
        if (fusedLocationClient != null) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // 最終位置が取得できない場合がある
                    if (location == null) {
                        return;
                    }
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
                }
            });
        }
    }


    /**
     * Option 1 removes every marker; any other value trims the oldest markers from the front of
     * the list until at most 300 remain, e.g. 350 markers lose the first 50. Each marker is
     * removed from the map as well as from the list, and this must run on the UI thread.
     */
    void removeMarkers(int option){
        if (option == 1){
            while(markers.size() > 0){
                markers.get(0).remove();
                markers.remove(0);
            }
        }else{
            while(markers.size() > 300){
                markers.get(0).remove();
                markers.remove(0);
            }
        }

    }

    /**
     * Runs the HTTP fetch on a new thread so the UI thread never blocks. It parses the reply there
     * and posts one runnable per marker, so addMarker is always called on the UI thread.
     */
    void drawMarker(final LatLng latlng){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        InputStream is = null;
                        HttpURLConnection urlConnection = null;
                        StringBuilder urlString = new StringBuilder();


                        // The query carries the camera center as plain decimal strings, e.g.
                        // center 35.5, 139.25 gives "lat=35.5&lng=139.25".
                        urlString.append("https://www.roadmaker.example/highwaynavi/app/igetic.php?lat=");
                        urlString.append(String.valueOf(latlng.latitude));
                        urlString.append("&lng=");
                        urlString.append(String.valueOf(latlng.longitude));

                        String result = null;
                        try {

                            urlConnection = (HttpURLConnection) new URL(urlString.toString()).openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();
                            is = urlConnection.getInputStream();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder result2 = new StringBuilder();
                            String line;
                            // readLine strips line endings, so each line gets "\n" back; the split
                            // below relies on those separators.
                            while ((line = reader.readLine()) != null) {
                                result2.append(line + "\n");
                            }
                            result = result2.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the request fails, no markers are added and the existing ones
                            // stay; the finally block still runs before the thread ends.
                            return;
                        } finally {
                            try {
                                urlConnection.disconnect();
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // 1行目を除き、各行を"#&%"区切りで名前・緯度・経度・スニペットとして読む
                        // String.split drops trailing empty strings, so the "\n" after the last
                        // line does not create an empty row. Each row must have at least four
                        // fields, with numeric latitude and longitude; otherwise the exception
                        // ends this thread and the remaining rows are not drawn.
                        final String[] lines = result.split("\\n");
                        // For example, the row "A IC#&%35.1#&%136.2#&%xyz" becomes a marker titled
                        // "A IC" at 35.1, 136.2 with snippet "xyz" and the interchange icon.
                        for(int i = 1; i < lines.length; i++){
                            final String[] strarr = lines[i].split("#&%");
                            Boolean flag = true;
                            final String title = strarr[0];
                            double lat = Double.parseDouble(strarr[1]);
                            double lng = Double.parseDouble(strarr[2]);
                            String snippet = strarr[3];
                            final MarkerOptions opt = new MarkerOptions();
                            final LatLng latlng = new LatLng(lat,lng);
                            opt.position(latlng);
                            // The icon is chosen by the same contains("http") test that the
                            // marker-click listener uses, so a toll-road icon always leads to the
                            // fee-table dialog.
                            if(snippet.contains("http") ){
                                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tollroad));
                            }else{
                                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.interchange));
                            }


                            opt.title(title);
                            opt.snippet(snippet);
                            if(flag)
                            {
                                // opt and the other captured values are final, so the posted
                                // runnable can read them after the loop has moved on.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        markers.add(mMap.addMarker(opt));
                                    }
                                });
                            }
                        }



                    }
                }
        ).start();
    }




    //ICをプロット
    void setupMap(){


        // Clears every marker on the map, not only the ones in station, before placing the nearest
        // rows from the local database.
        mMap.clear();
        station.clear();
        // Opens the database file by a path built from the package name; it is closed again at the
        // end of the method.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("data/data/"+getPackageName()+"/highwaynavi.db", null);
        // The camera center is read here, so this method has to run on the UI thread.
        Double curlat = Double.valueOf(mMap.getCameraPosition().target.latitude);
        Double curlng = Double.valueOf(mMap.getCameraPosition().target.longitude);


        // Orders valid rows by squared difference in degrees from the camera center, with no
        // square root since only the order matters, and keeps the nearest 50. For example, with
        // center 35, 139 a row at 35.1, 139.2 scores 0.01 + 0.04 = 0.05.
        String sql = "SELECT wName, wPref, wLatitude,wLongitude,wCode, wCnexco From basic WHERE " +
                "wValidity = 1 " +
                "ORDER BY (wLatitude - "+ curlat +" ) * ( wLatitude - "+ curlat +" ) + ( wLongitude - "+ curlng +" ) * ( wLongitude - "+ curlng +" ) ASC LIMIT 50 ;";




        ArrayList<String> lnames = new ArrayList<String>();
        ArrayList<Double> llat = new ArrayList<Double>();
        ArrayList<Double> llng = new ArrayList<Double>();
        ArrayList<Integer> lprefecture = new ArrayList<Integer>();
        ArrayList<String> lcode = new ArrayList<String>();
        ArrayList<String> lcnexco = new ArrayList<String>();

        Cursor c= db.rawQuery(sql,null);

        // An empty result places no markers, but the database is still closed below.
        if (c.getCount()>0){
            c.moveToFirst();

            do{

                // The column indices are looked up on every row, but they are the same for each
                // row of this query.
                int index_name = c.getColumnIndex("wName");
                int index_lat = c.getColumnIndex("wLatitude");
                int index_lng = c.getColumnIndex("wLongitude");
                int index_prefecture = c.getColumnIndex("wPref");
                int index_code = c.getColumnIndex("wCode");
                int index_cnexco = c.getColumnIndex("wCnexco");



                lnames.add(c.getString(index_name));
                llat.add(c.getDouble(index_lat));
                llng.add(c.getDouble(index_lng));
                lprefecture.add(c.getInt(index_prefecture));
                lcode.add(c.getString(index_code));
                lcnexco.add(c.getString(index_cnexco));

                final MarkerOptions opt = new MarkerOptions();
                // The last element of each list is the row just read, so these get(size - 1) calls
                // always refer to the current row.
                final LatLng latlng = new LatLng(llat.get(llat.size()-1), llng.get(llng.size() - 1));
                opt.position(latlng);

                // Every title gets a trailing newline, which the origin and destination fields
                // will carry too if the marker is chosen.
                opt.title(lnames.get(lnames.size()-1)+ "\n");
                // A wPref of 0 gives a toll-road icon and the snippet "-1,<code>"; any other value
                // gives an interchange icon and "<code>,<wCnexco>". Neither snippet contains
                // "http" or is empty, so tapping either offers the origin and destination choices.
                if (lprefecture.get(lprefecture.size() - 1) == 0){
                    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tollroad));
                    opt.snippet(( "-1" + "," + lcode.get(lcode.size() - 1) ) );
                }else{
                    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.interchange));
                    opt.snippet(( lcode.get(lcode.size() - 1) + "," + lcnexco.get(lcnexco.size() - 1) ) );
                }

                station.add(mMap.addMarker(opt));
            }while(c.moveToNext());


        }



        db.close();

    }


    //ICをプロット Old
    void setupMapOld(){
        // Starts two worker threads, one for interchanges and one for toll roads. Each posts a UI
        // runnable that adds the new markers first and then removes the ones that were there
        // before, so old markers never disappear before their replacements are drawn.
        try{
            // The URL is built on the calling thread because the camera has to be read on the UI
            // thread; the worker then only uses the finished string.
            String urlString2 = "https://highway.roadmaker.example/app/geticdegree.php?lat=" + String.valueOf(mMap.getCameraPosition().target.latitude) + "&lng=" + String.valueOf(mMap.getCameraPosition().target.longitude);
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            InputStream is = null;
                            HttpURLConnection urlConnection = null;

                            StringBuilder urlString = new StringBuilder();

                            urlString.append(urlString2);

                            String result = null;
                            try {

                                urlConnection = (HttpURLConnection) new URL(urlString.toString()).openConnection();
                                urlConnection.setRequestMethod("GET");
                                urlConnection.connect();
                                is = urlConnection.getInputStream();

                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                StringBuilder result2 = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result2.append(line + "\n");
                                }
                                result = result2.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a failed request the progress bar is hidden on the UI thread.
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                                        bar.setVisibility(ProgressBar.GONE);
                                    }
                                };
                                handler.post(runnable);
                            } finally {
                                try {
                                    urlConnection.disconnect();
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            final String json = result;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String response = json;
                                    String[] lines = response.split("\n");
                                    int length = lines.length;
                                    // count is taken before anything is added, and new markers are
                                    // appended at the end, so removing index 0 count times removes
                                    // exactly the old markers. For example, 10 old and 12 new make
                                    // 22, and removing the first 10 leaves the 12 new ones.
                                    int count = icstation.size();
                                    for(int i = 1; i < length; i++){
                                        String[] strarr = lines[i].split("#&%");
                                        MarkerOptions opt = new MarkerOptions();
                                        LatLng latlng = new LatLng(Double.parseDouble(strarr[1]), Double.parseDouble(strarr[2]));
                                        opt.position(latlng);
                                        opt.title(strarr[0]);
                                        // An interchange row needs at least five "#&%" fields:
                                        // name, latitude, longitude and two more that are joined
                                        // by a comma into the snippet.
                                        opt.snippet(strarr[3]+","+strarr[4]);
                                        opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.interchange));
                                        icstation.add(mMap.addMarker(opt));
                                    }
                                    for (int i = 0; i < count; i++){
                                        icstation.get(0).remove();
                                        icstation.remove(0);
                                    }
                                }
                            });


                        }
                    }
            ).start();
        }catch(Exception e)
        {

        }
        try{
            // The toll-road request follows the same pattern as the interchange request above,
            // with its own list.
            String urlString2 = "https://highway.roadmaker.example/app/get0.php?lat=" + String.valueOf(mMap.getCameraPosition().target.latitude) + "&lng=" + String.valueOf(mMap.getCameraPosition().target.longitude);
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            InputStream is = null;
                            HttpURLConnection urlConnection = null;

                            StringBuilder urlString = new StringBuilder();

                            urlString.append(urlString2);

                            String result = null;
                            try {

                                urlConnection = (HttpURLConnection) new URL(urlString.toString()).openConnection();
                                urlConnection.setRequestMethod("GET");
                                urlConnection.connect();
                                is = urlConnection.getInputStream();

                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                StringBuilder result2 = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result2.append(line + "\n");
                                }
                                result = result2.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                                        bar.setVisibility(ProgressBar.GONE);
                                    }
                                };
                                handler.post(runnable);
                            } finally {
                                try {
                                    urlConnection.disconnect();
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            final String json = result;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String response = json;
                                    String[] lines = response.split("\n");
                                    int length = lines.length;
                                    int count = tollroad.size();
                                    for(int i = 1; i < length; i++){
                                        String[] strarr = lines[i].split("#&%");
                                        MarkerOptions opt = new MarkerOptions();
                                        LatLng latlng = new LatLng(Double.parseDouble(strarr[1]), Double.parseDouble(strarr[2]));
                                        opt.position(latlng);
                                        opt.title(strarr[0]);
                                        // A toll-road snippet becomes "0," followed by the fourth
                                        // field.
                                        opt.snippet(("0,"+strarr[3]));
                                        opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.tollroad));
                                        tollroad.add(mMap.addMarker(opt));
                                    }
                                    for (int i = 0; i < count; i++){
                                        tollroad.get(0).remove();
                                        tollroad.remove(0);
                                    }
                                }
                            });


                        }
                    }
            ).start();
        }catch(Exception e)
        {

        }

    }


    private void PlacetoAddress(String address){

        double swLat = mMap.getCameraPosition().target.latitude;
        double swLon = mMap.getCameraPosition().target.longitude;
        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
        // The progress bar shows while the lookup runs; the IO-failure, single-result, not-found
        // and multiple-result paths below hide it on the UI thread.
        bar.setVisibility(ProgressBar.VISIBLE);

        String urlString2 = null;
        try {
            // The address is URL-encoded as UTF-8 and results are requested in the device's
            // language code, e.g. "ja" or "en".
            urlString2 = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "utf-8") + "&language=" + Locale.getDefault().getLanguage();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        final String finalUrlString = urlString2;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        HttpURLConnection urlConnection = null;
                        InputStream is = null;
                        StringBuilder urlString = new StringBuilder();
                        urlString.append(finalUrlString);



                        String result = null;
                        try {

                            urlConnection = (HttpURLConnection) new URL(urlString.toString()).openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();
                            is = urlConnection.getInputStream();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder result2 = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result2.append(line + "\n");
                            }
                            result = result2.toString();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                                    bar.setVisibility(ProgressBar.GONE);
                                }
                            };
                            handler.post(runnable);
                        } finally {
                            try {
                                urlConnection.disconnect();
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // 通信に失敗した場合は結果なし
                        if (result == null) {
                            return;
                        }

                        // JSON文字列をJSONObjectに変換
                        JSONArray jResults = null;
                        try {
                            // Reads only the "results" array; a reply that is not a JSON object or
                            // has no such array ends the thread with no message.
                            jResults = new JSONObject(result).getJSONArray("results");
                        } catch (JSONException e) {
                            return;
                        }

                        int length = jResults.length();
                        // With exactly one match the camera goes straight there at zoom 16,
                        // keeping the current tilt and bearing.
                        if(length == 1){
                            double lat = 0.0;
                            double lng = 0.0;
                            try {
                                JSONObject geometry = jResults.getJSONObject(0).getJSONObject("geometry");
                                JSONObject location = geometry.getJSONObject("location");
                                lat = location.getDouble("lat");
                                lng = location.getDouble("lng");
                                final double flat = lat;
                                final double flng = lng;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
                                        bar.setVisibility(ProgressBar.GONE);
                                        float tilt = mMap.getCameraPosition().tilt;
                                        float bearing = mMap.getCameraPosition().bearing;
                                        LatLng latlng = new LatLng(flat, flng);
                                        CameraUpdate cp = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 16, tilt, bearing));
                                        mMap.animateCamera(cp);
                                    }
                                });

                            } catch (JSONException e) {

                            }

                        }else if(length == 0){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                                    bar.setVisibility(ProgressBar.GONE);

                                    Toast.makeText(GmapActivity.this,"Not found",Toast.LENGTH_SHORT).show();

                                }
                            });
                        }else if(length >= 1){
                            // name, lat and lng are parallel arrays: entry i holds the first
                            // address component's long_name and the location of result i. Any
                            // missing key ends the thread before the dialog is shown.
                            final String[] name = new String[length];
                            final double[] lat = new double[length];
                            final double[] lng = new double[length];
                            try {
                                for(int i = 0;i<length;i++){
                                    JSONObject addline = jResults.getJSONObject(i);
                                    JSONArray namearray = addline.getJSONArray("address_components");
                                    JSONObject namelong = namearray.getJSONObject(0);
                                    String namelongs = namelong.getString("long_name");
                                    name[i] = namelongs;

                                    JSONObject geometry = jResults.getJSONObject(i).getJSONObject("geometry");
                                    JSONObject location = geometry.getJSONObject("location");
                                    lat[i] = location.getDouble("lat");
                                    lng[i] = location.getDouble("lng");
                                }
                            } catch (JSONException e) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                                    bar.setVisibility(ProgressBar.GONE);


                                    // Picking a name moves the camera to that result while keeping
                                    // the current zoom, unlike the single-result case, which
                                    // forces zoom 16.
                                    new AlertDialog.Builder(GmapActivity.this)
                                            .setTitle("Select")
                                            .setItems(name, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    float zoom = mMap.getCameraPosition().zoom;
                                                    float tilt = mMap.getCameraPosition().tilt;
                                                    float bearing = mMap.getCameraPosition().bearing;
                                                    LatLng latlng = new LatLng(lat[which], lng[which]);
                                                    CameraUpdate cp = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoom, tilt, bearing));
                                                    mMap.animateCamera(cp);

                                                }
                                            })
                                            .show();

                                }
                            });
                        }




                    }
                }
        ).start();




    }


    /**
     * Copies the fix into the latitude and longitude fields.
     */
    public void onLocationChanged(Location location) {

        latitude = location.getLatitude();
        longitude = location.getLongitude();

    }

    @Override
    public void onResume(){

        super.onResume();
        // The ad view is resumed along with the activity; onPause pauses it and onDestroy destroys
        // it.
        adView.resume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GmapActivity.this);
        // Reads the camera saved by onPause as strings, falling back to built-in defaults when
        // nothing has been saved yet; parseDouble and parseFloat throw if a stored value is not
        // numeric.
        Double latitude = Double.parseDouble(prefs.getString("latitude", "35.681325"));
        Double longitude = Double.parseDouble(prefs.getString("longitude", "139.766985"));
        Float zoom = Float.parseFloat(prefs.getString("zoom", "10.0"));
        Float tilt = Float.parseFloat(prefs.getString("tilt", "0.0"));
        Float bearing = Float.parseFloat(prefs.getString("bearing", "0.0"));

        final LinearLayout lnrPlacesearch = (LinearLayout)findViewById(R.id.lnrPlacesearch);
        final LinearLayout lnrSettings = (LinearLayout)findViewById(R.id.lnrSettings);
        // A GONE view is not laid out, so its getWidth() stays 0. Making the panel INVISIBLE for
        // 100 ms lets a layout pass give it its real width, which the open slide reads, and then
        // it returns to GONE.
        if(lnrPlacesearch.getVisibility() == View.GONE){
            lnrPlacesearch.setVisibility(View.INVISIBLE);
            Runnable runnable = new Runnable() {
                public void run() {
                    lnrPlacesearch.setVisibility(View.GONE);
                }
            };
            new Handler().postDelayed(runnable, 100);
        }
        if(lnrSettings.getVisibility() == View.GONE){
            lnrSettings.setVisibility(View.INVISIBLE);
            Runnable runnable = new Runnable() {
                public void run() {
                    lnrSettings.setVisibility(View.GONE);

                }
            };
            new Handler().postDelayed(runnable, 100);
        }


    }



    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
        // Paused before onMapReady (e.g. by the permission request): no camera to save yet.
        if (mapready != 1){
            return;
        }
        // Each camera value is stored as a string, because onResume reads them back with getString
        // and parses them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GmapActivity.this);
        SharedPreferences.Editor editor = prefs.edit();

        // Write values of Latitude, Longitude, Zoom, Tilt and Bearing
        // using SharedPreferences.Editor
        editor.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
        editor.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
        editor.putString("zoom", String.valueOf(mMap.getCameraPosition().zoom));
        editor.putString("tilt", String.valueOf(mMap.getCameraPosition().tilt));
        editor.putString("bearing", String.valueOf(mMap.getCameraPosition().bearing));
        // commit writes synchronously, so the values are on disk before the activity goes on
        // pausing.
        editor.commit();


    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        adView.destroy();
        super.onDestroy();
    }


    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {

    }

    public void onStatusChanged(String provider,
                                int status, Bundle extras) {

    }




    /**
     * wait needs this object's monitor, which synchronized provides. It blocks the calling thread
     * for up to msec milliseconds, an interrupt just ends the wait early, and a call on the UI
     * thread would freeze the screen for that time.
     */
    public synchronized void sleep(long msec)
    {
        try {
            wait(msec);
        }
        catch (InterruptedException e) {
        }
    }



    // 音声認識用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only the speech request, code 0 from btnSound, is handled here; other results just go to
        // super.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {

            // 音声認識の結果をArrayList型で受け取ります
            ArrayList<String> resultsList
                    = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // The recognizer's candidates are shown as a list. The chosen text only fills the
            // search box, and the user still has to tap btnMove to geocode it.
            final CharSequence[] items = resultsList.toArray(new CharSequence[resultsList.size()]);

            new AlertDialog.Builder(GmapActivity.this)
                    .setTitle("選択してください")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Looks up the search box by id rather than using the field; both
                            // refer to the same view.
                            EditText edtArea = (EditText)findViewById(R.id.edtArea);
                            edtArea.setText(items[which]);
                        }
                    })
                    .show();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns the current selection with flag 0 and finishes, which the caller can tell
        // apart from the Search button's flag 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("orgname", originname);
            intent.putExtra("orgcname", origincname);
            intent.putExtra("orgcode", origincode);
            intent.putExtra("dstname", destinationname);
            intent.putExtra("dstcname", destinationcname);
            intent.putExtra("dstcode", destinationcode);
            intent.putExtra("flag", 0);
            setResult(RESULT_OK, intent);
            finish();
        }


        // false is returned for every key, Back included after finish(), so the key is never
        // marked as handled here.
        return false;
    }



    private void adInitialize(){
        // Admob初期化
        MobileAds.initialize(getApplication(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        // テストデバイスの設定
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(
                        getString(R.string.ad_device_test1_id)
                        ,getString(R.string.ad_device_test2_id)
                        ,getString(R.string.ad_device_test3_id)

                        ,getString(R.string.ad_device_test4_id)
                        ,getString(R.string.ad_device_test5_id)))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);


    }


    private void bannerInitialize(){
        // Admob初期化
        adInitialize();

        // 広告表示領域の初期化、準備
        adContainerView = findViewById(R.id.view_adcontainer);
        // Sets the container height to 50 dp in pixels, e.g. density 2.0 gives 100 px; loadBanner
        // later scales this to the real ad height.
        ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
        // バナーの高さ指定 50dpにしている
        layoutParams.height = (int) (50 * getResources().getDisplayMetrics().density);
        adContainerView.setLayoutParams(layoutParams);

        // 広告表示
        adView = new com.google.android.gms.ads.AdView(getApplication());
        adView.setAdUnitId(getString(R.string.ad_unit_banner2_id));
        adContainerView.addView(adView);

        // バナー読み込み　サイズを合わせる
        loadBanner();



    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        FrameLayout adContainerView = findViewById(R.id.view_adcontainer);

        // Step 4 - Set the ad size.
        ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
        // 50dp基準の高さを広告サイズの高さに合わせる
        layoutParams.height = (int) (layoutParams.height/50d * adSize.getHeight());
        adContainerView.setLayoutParams(layoutParams);

        // The size must be set before loadAd; it is the adaptive size computed for the current
        // screen width.
        adView.setAdSize(adSize);

        // Step 5 - Load the adaptive banner ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize(){

        // Step 3 - Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float desity = outMetrics.density;
        // Converts the screen width from pixels to dp, dropping any fraction, e.g. 1080 / 2.75 =
        // 392.7 gives 392; the adaptive banner size is computed from that width in the current
        // orientation.
        int adwidth = (int)(widthPixels / desity);

        // Return an adaptive banner
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adwidth);


    }

}	// end of class
