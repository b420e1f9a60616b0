/*
 * Gathers device, network and app facts and turns them into ad request URLs. The constructor keeps
 * the application context and calls init(), which reads the carrier codes, operator name and
 * country once and substitutes fixed values when they are empty; setters can override them later.
 * buildAdRequestURL appends those values plus live screen, orientation and network readings as
 * query parameters to an endpoint chosen by the environment, and buildVastAdTagUrl fills macros in
 * a given tag URL. Both builders read the advertising info, so setAdvertisingIdInfo must be called
 * first.
 */
package com.nordelin.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

public class Config {
    private static final String SHA_PREFIX = "sha:";
    private static final String IFA_PREFIX = "ifa:";
    public enum NetworkType {
        /**
         * Each id is the number sent as the nt parameter, because toString returns it instead of
         * the constant's name.
         */
        UNKNOWN(0), ETHERNET(1), WIFI(2), MOBILE(3);

        private final int mId;
        NetworkType(int id) {
            mId = id;
        }
        /**
         * Maps a platform network type to one of four buckets: the five mobile variants become
         * MOBILE, and any other value, including -1 for no network, becomes UNKNOWN. For example,
         * ConnectivityManager.TYPE_WIFI yields WIFI, which is sent as 2.
         */
        static NetworkType fromAndroidNetworkType(int networkType) {
            if (networkType == TYPE_ETHERNET) {
                return ETHERNET;
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE
                    || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                    || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                    || networkType == ConnectivityManager.TYPE_MOBILE_SUPL
                    ) {
                return MOBILE;
            }
            return UNKNOWN;
        }
        public int getId() {
            return mId;
        }
        @Override
        public String toString() {
            return Integer.toString(mId);
        }
    }

    private static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "l";
    private static final String DEVICE_ORIENTATION_SQUARE = "s";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "u";

    private static final int TYPE_ETHERNET = 9;
    /**
     * Sentinel for no known network; it matches none of the cases in fromAndroidNetworkType.
     */
    private static final int UNKNOWN_NETWORK = -1;

    private Context mContext;
    private Env mEnv;
    private String mPubId;

    private AdvertisingIdInfo mAdvertisingIdInfo;
    private ConnectivityManager mConnectivityManager;
    private String mcc;
    private String mnc;
    private String networkCountryIso;
    private String networkOperatorName;

    public Config(Context context, Env env) {
        // The application context is kept rather than the caller's, so this object holds no
        // reference to the caller's own context.
        mContext = context.getApplicationContext();
        mEnv = env;
        init();
    }

    private NetworkType getActiveNetworkType() {
        int networkType = UNKNOWN_NETWORK;
        // Without the permission, the active network is never queried and the type stays UNKNOWN.
        if (mContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // getActiveNetworkInfo returns null when no network is active, which leaves the
                // type at UNKNOWN_NETWORK.
                networkType = info.getType();
            }
        }
        return NetworkType.fromAndroidNetworkType(networkType);
    }

    private String getApplicationName() {
        ApplicationInfo applicationInfo;

        PackageManager packageManager = mContext.getPackageManager();

        try {
            applicationInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            // A missing package leaves the name null, so callers get null rather than an
            // exception.
            applicationInfo = null;
        }

        String applicationName = null;
        if (applicationInfo != null) {
            final CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            applicationName = String.valueOf(applicationLabel);
        }

        return applicationName;

    }

    private float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    private Point getDeviceDimensions() {
        // A null context gives a 0 by 0 point, so the dsw and dsh parameters become 0.
        return Preconditions.NoThrow.checkNotNull(mContext)
                ? DeviceUtils.getDeviceDimensions(mContext)
                : new Point(0, 0);
    }

    private Locale getDeviceLocale() {
        return mContext.getResources().getConfiguration().locale;
    }

    private int getDeviceScreenHeightDip() {
        return Dips.screenHeightAsIntDips(mContext);
    }

    private int getDeviceScreenWidthDip() {
        return Dips.screenWidthAsIntDips(mContext);
    }

    private String getOrientationString() {
        String orientation = DEVICE_ORIENTATION_UNKNOWN;
        // Any orientation not listed, such as ORIENTATION_UNDEFINED, keeps the u code.
        switch (mContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = DEVICE_ORIENTATION_LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = DEVICE_ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_SQUARE:
                orientation = DEVICE_ORIENTATION_SQUARE;
                break;
        }
        return orientation;
    }

    private String getRandomString() {
        SecureRandom random = new SecureRandom();
        // 130 random bits written in base 32 give at most 26 characters, since each base-32 digit
        // carries 5 bits. Leading zero digits are dropped, so the string can be shorter.
        return new BigInteger(130, random).toString(32);
    }

    private void init() {
        mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // The operator string is the three-digit country code followed by the network code, so a
        // value of 12345 splits into mcc 123 and mnc 45.
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator != null && !networkOperator.equals("")) {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        } else {
            // for simulator test
            mcc = "999";
            mnc = "999";
        }

        // A null or empty operator name falls back to Simulator, so init never leaves the cr value
        // empty.
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        if (networkOperatorName != null && !networkOperatorName.equals("")) {
            this.networkOperatorName = networkOperatorName;
        } else {
            // for simulator test
            this.networkOperatorName = "Simulator";
        }

        String networkCountryIso = telephonyManager.getNetworkCountryIso();
        if (networkCountryIso != null && !networkCountryIso.equals("")) {
            this.networkCountryIso = networkCountryIso;
        } else {
            // for simulator test
            this.networkCountryIso = "999";
        }
    }

    public URL buildAdRequestURL(String exid) throws MalformedURLException {

        String adRequestEndpoint = "";
        // The endpoint depends on mEnv as it is when the URL is built, so setEnv affects later
        // calls. Any environment other than DEVELOPMENT and TEST uses the production endpoint.
        if (mEnv ==  Env.DEVELOPMENT) {
            adRequestEndpoint = "http://dev.adserver.example/endpoints2/vast.xml.php";
        } else if (mEnv == Env.TEST) {
            adRequestEndpoint = "http://test.adserver.example/test/dev/vast/testing-vast-wrapper.xml.php";
        } else {
            adRequestEndpoint = "http://ads.adserver.example/v2/vast.xml.php";
        }

        // Parameters are appended in a fixed order. Values that can hold spaces or symbols (model,
        // operator name, app name, package, exid) go through URLEncoder, and the rest are appended
        // raw.
        StringBuffer sb = new StringBuffer();

        sb.append(adRequestEndpoint);

        sb.append("?s=").append(mPubId);

        // Reads the info set through setAdvertisingIdInfo: ty carries the ID, and dnt is 1 when
        // limit-ad-tracking is on, else 0.
        sb.append("&ty=").append(mAdvertisingIdInfo.getAdvertisingId());

        sb.append("&dnt=").append(mAdvertisingIdInfo.isLAT() ? "1" : "0");

        sb.append("&dt=").append("Android");

        sb.append("&dv=").append(Build.VERSION.RELEASE);
        try {
            // URLEncoder turns spaces into plus signs, so a model named My Phone is sent as
            // My+Phone. Java always supports UTF-8, so these catch blocks only log.
            sb.append("&mdl=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }

        sb.append("&sv=").append("3.08");

        // cb is the current time in milliseconds, so two requests rarely produce the same URL.
        sb.append("&cb=").append(System.currentTimeMillis());

        try {
            sb.append("&cr=").append(URLEncoder.encode(networkOperatorName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }

        sb.append("&mcc=").append(mcc);

        sb.append("&mnc=").append(mnc);

        sb.append("&sci=").append(networkCountryIso);

        sb.append("&oren=").append(getOrientationString());

        // Appends the bucket's numeric id through NetworkType.toString, for example 2 for Wi-Fi.
        sb.append("&nt=").append(getActiveNetworkType());

        sb.append("&dnst=").append(getDensity());

        // Width and height each query the device dimensions separately, so the two values come
        // from two reads.
        sb.append("&dsw=").append(getDeviceDimensions().x);

        sb.append("&dsh=").append(getDeviceDimensions().y);

        // The locale is appended through Locale.toString, such as en_US, without encoding.
        sb.append("&dl=").append(getDeviceLocale());

        sb.append("&dipw=").append(getDeviceScreenWidthDip());

        sb.append("&diph=").append(getDeviceScreenHeightDip());

        try {
            sb.append("&appname=").append(URLEncoder.encode(getApplicationName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        try {
            sb.append("&appid=").append(URLEncoder.encode(mContext.getPackageName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }

        // exid is optional and the parameter is left out entirely when it is null.
        if (exid != null) {
            try {
                sb.append("&exid=").append(URLEncoder.encode(exid, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }

        }

        // Throws MalformedURLException when the assembled string cannot be parsed as a URL.
        return new URL(sb.toString());

    }

    public URL buildVastAdTagUrl(URL adPlayerUrl) throws MalformedURLException {
        // substitute the supported macros in both bracket styles
        String rawUrl = adPlayerUrl.toString();
        // Concatenating with an empty string turns a null application name into the text null
        // before it is encoded.
        String appName = "" + getApplicationName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        // String.replace substitutes every occurrence, so a macro repeated in the tag gets the
        // same value each time. The square-bracket and ${} forms are handled by separate calls.
        rawUrl = rawUrl.replace("[user_id]", "" + mAdvertisingIdInfo.getAdvertisingId());
        rawUrl = rawUrl.replace("[app_name]", appName);
        rawUrl = rawUrl.replace("[app_id]", "" + mContext.getPackageName());
        // The clock and the random generator are called separately for the two bracket styles. As
        // a result, [CACHEBUSTING] and ${CACHEBUSTING} can differ by a millisecond, and the two
        // RANDOM forms get different strings.
        rawUrl = rawUrl.replace("[CACHEBUSTING]", "" + System.currentTimeMillis());
        rawUrl = rawUrl.replace("[RANDOM]", "" + getRandomString());

        rawUrl = rawUrl.replace("${user_id}", "" + mAdvertisingIdInfo.getAdvertisingId());
        rawUrl = rawUrl.replace("${app_name}", appName);
        rawUrl = rawUrl.replace("${app_id}", "" + mContext.getPackageName());
        rawUrl = rawUrl.replace("${CACHEBUSTING}", "" + System.currentTimeMillis());
        rawUrl = rawUrl.replace("${RANDOM}", "" + getRandomString());

        return new URL(rawUrl);
    }


    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return mAdvertisingIdInfo;
    }

    public Env getEnv() {
        return mEnv;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getPubId() {
        return mPubId;
    }

    /**
     * Must be called before either URL builder, because both read this info without a null check.
     */
    public void setAdvertisingIdInfo(AdvertisingIdInfo advertisingIdInfo) {
        mAdvertisingIdInfo = advertisingIdInfo;
    }

    public void setEnv(Env env) {
        mEnv = env;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setPubId(String pubId) {
        this.mPubId = pubId;
    }
}
