/*
 * Coordinates the life of one video ad, from the request to playback. load() first gets
 * advertising-ID info if the config lacks it, then starts a VAST request. vastAdDidLoaded() picks
 * the media file that best fits the screen and, depending on the preload type, either downloads it
 * to the disk cache or goes straight to ready(). ready() then starts an attached AdView or tells
 * the app that an ad can be shown. Playback, click and fullscreen events from the view or
 * fullscreen activity come back through the listener methods. Most app-facing callbacks are posted
 * to a Handler rather than called directly.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import com.nordelin.ads.AdvertisingIdInfo.AdvertisingIdInfoListener;
import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastAd;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastRequest;
import com.nordelin.ads.vast.VastRequest.VastRequestListener;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.ads.vast.VastVideoDownloadTask.VastVideoDownloadTaskListener;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as the controller for AdView and as the listener of its own VastRequest, so both call back
 * into this one object. The fields below hold the shared state between those callbacks.
 */
public class AdManager implements AdViewListener, VastRequestListener {

    /**
     * Intent extra key that carries the current AdConfiguration to FullscreenActivity.
     */
    public static final String AD_CONFIGURATION_KEY = "AD_CONFIGURATION";
    /**
     * Weight of the area term in calculateFitness; the aspect-ratio term uses 30.
     */
    private static final double AREA_WEIGHT = 70;
    private static final double ASPECT_RATIO_WEIGHT = 30;
    /**
     * Only media files with one of these MIME types take part in fitness scoring.
     */
    private static final List VIDEO_MIME_TYPES =
            Arrays.asList("video/mp4", "video/3gpp");

    /**
     * Read from shared preferences so that it keeps the same value across instances and runs; it
     * is null until a broadcast receiver is first registered.
     */
    private Long mAdManagerBroadcastIdentifier;
    private AdManagerBroadcastReceiver mAdManagerBroadcastReceiver;
    private ScreenStateBroadcastReceiver mScreenStateBroadcastReceiver;

    AdConfiguration mAdConfiguration;
    AdListener mAdListener;
    AdPlayTimeListener mAdPlayTimeListener;
    AdView mAdView;
    /**
     * Non-null only while an advertising-ID request is running; load() uses it to avoid starting a
     * second one.
     */
    AdvertisingIdInfo mRequestingAdvertisingIdInfo;
    private AdClickThroughListener mAdClickThroughListener;
    NativeAdListener mNativeAdListener;

    /**
     * ARGB color passed to the ad view; init() sets it to black at alpha 75 of 255.
     */
    private int mBackgroundColor;
    private boolean mCompletionReplayButtonEnabled = false;
    private boolean mAutoPlayEnabled = true;
    private boolean mClickActionDisabled = false;
    /**
     * The container that showAd() last added the AdView to; reset() clears it.
     */
    ViewGroup mContentView;
    private boolean mEqualizerHidden = true;
    Context mContext;
    /**
     * Kept so that later reloads (after the ID lookup, on visibility or screen-on) reuse the same
     * value.
     */
    String mExId;
    /**
     * Set only by ready() and cleared by reset(); it gates showAd(), clicks and click-through.
     */
    private boolean mIsReady;
    private boolean mIsFullScreen = false;
    /**
     * Holds the publisher ID and advertising-ID info and builds the request URLs.
     */
    Config mConfig;
    /**
     * Created in init() and tied to the looper of the constructing thread, so every posted
     * callback runs on that thread.
     */
    private Handler mHander;
    /**
     * Decides whether vastAdDidLoaded() downloads the media first (ALL) or becomes ready at once
     * (METADATA, the default).
     */
    PreloadType mPreloadType;
    private boolean mReplayButtonEnabled = true;
    /**
     * Non-null while a VAST request is running; it is cleared when the request succeeds or fails,
     * and cancelled by reset().
     */
    private VastRequest mRequesting;
    /**
     * Screen shape in dp, always measured in landscape (long side over short side);
     * calculateFitness compares media against it.
     */
    private double mScreenAspectRatio;
    private int mScreenArea;
    private boolean mSoundButtonEnabled = true;

    /*
    * When true, entering fullscreen restarts playback from the beginning.
    * The default is false.
    * */
    private boolean mPlaybackFromBeginningOnFullscreen = false;

    /**
     * Uses the production environment and leaves the log level as it is.
     */
    public AdManager(Context context, String pubId) {
        init(context, pubId, Env.PRODUCTION);
    }

    /**
     * DEVELOPMENT switches logging to DEBUG and TEST switches it to WARNING; any other environment
     * keeps the current level.
     */
    public AdManager(Context context, String pubId, Env env) {
        if (env.equals(Env.DEVELOPMENT)) {
            Log.setLevel(Log.Level.DEBUG);
        } else if (env.equals(Env.TEST)) {
            Log.setLevel(Log.Level.WARNING);
        }

        init(context, pubId, env);
    }

    // Lower is better: weighs how far the media's aspect ratio and area are from the screen's.
    private double calculateFitness(int width, int height) {
        // Media dimensions are compared as given, against a screen measured in dp.
        double adAspectRatio = (double) width / (double) height;
        double aspectRatioFitness = adAspectRatio / mScreenAspectRatio;

        // Example on a 640x360 dp screen (area 230400): 1280x720 gives an aspect term of 0 (ratio
        // 1) and an area term of 70*4^2*ln4, about 1553. 640x360 scores 0, and 480x360 scores
        // about 8.6+11.3=19.96, so the exact screen size wins.
        double adArea = width * height;
        double areaFitness = adArea / mScreenArea;

        // The area term is multiplied by the square of the area ratio, so files larger than the
        // screen are penalised far more than smaller ones. A ratio of 1 makes either log term 0.
        return (ASPECT_RATIO_WEIGHT * Math.abs(Math.log(aspectRatioFitness)))
                + (AREA_WEIGHT * Math.pow(areaFitness, 2) * Math.abs(Math.log(areaFitness)));
    }

    /*
       Downloads the best media file into the disk cache unless it is already cached.
    */
    private void downloadMediaFile(final VastAd ad) {
        // A cache failure reports CACHE_SERVICE_ERROR and returns before any download begins.
        if (CacheService.initializeDiskCache(mContext) == false) {
            onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
            return;
        }

        // If the file is already cached, the disk path is set and no download happens. Readiness
        // is still signalled only under PreloadType.ALL.
        if (updateBestMediaFileDiskUrl(ad)) {
            if (mPreloadType == PreloadType.ALL) {
                ready();
            }
            return;
        }

        VastVideoDownloadTaskListener videoDownloadTaskListener =
                new VastVideoDownloadTaskListener() {

                    // Runs when the download task finishes. The cache is checked again so that the
                    // ad gets its disk path from the cache itself, not from the task result alone.
                    @Override
                    public void onComplete(boolean isSucessfull) {
                        Log.d("Finished download: " + ad.getBestMediaFileNetworkUrl() + " sucess = " + isSucessfull);
                        if (!isSucessfull || !updateBestMediaFileDiskUrl(ad)) {
                            onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
                            return;
                        }

                        if (mPreloadType == PreloadType.ALL) {
                            ready();
                        }
                    }
                };

        VastVideoDownloadTask videoDownloadTask = new VastVideoDownloadTask(videoDownloadTaskListener);

        try {
            Log.d("Start download: " + ad.getBestMediaFileNetworkUrl());
            // The network URL is the task argument, and the same string is the cache key that
            // updateBestMediaFileDiskUrl looks up.
            AsyncTasks.safeExecuteOnExecutor(videoDownloadTask, ad.getBestMediaFileNetworkUrl());
        } catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Returns the stored value for key, creating it on first use. -1 marks "not stored yet", and
     * the loop keeps drawing until the value is strictly positive, so a generated value can never
     * collide with that marker. apply() writes the new value asynchronously.
     */
    private Long generateIdentifier(String key) {
        SharedPreferences pref = mContext.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);
        Long identifier = pref.getLong(key, -1);

        if (identifier == -1) {
            Random random = new Random();

            do {
                identifier = random.nextLong();
            } while (identifier <= 0);

            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, identifier);
            editor.apply();
        }

        return identifier;
    }

    /**
     * Shared by both constructors. The screen dimensions must be computed here because
     * calculateFitness divides by them.
     */
    private void init(Context context, String pubId, Env env) {
        mContext = context;

        mConfig = new Config(context, env);
        mConfig.setPubId(pubId);

        mIsReady = false;
        mPreloadType = PreloadType.METADATA;

        mHander = new Handler();

        mBackgroundColor = Color.argb(75, 0, 0, 0);

        initializeScreenDimensions();

        CacheService.initialize(mContext);
    }

    /**
     * Converts the device size in pixels to dp and orders it long side first. For example,
     * 1080x1920 px at density 3 gives width 640 and height 360, an aspect ratio of about 1.78 and
     * an area of 230400.
     */
    private void initializeScreenDimensions() {
        Point p = DeviceUtils.getDeviceDimensions(mContext);
        int x = p.x;
        int y = p.y;
        int screenWidth = Math.max(x, y);
        int screenHeight = Math.min(x, y);

        float dpi = mContext.getResources().getDisplayMetrics().density;
        // Rounding up keeps each dp dimension at 1 or more whenever the pixel size is positive, so
        // the aspect ratio never divides by zero for a real screen.
        double widthDp = Math.ceil(screenWidth / dpi);
        double heightDp = Math.ceil(screenHeight / dpi);
        int height = (int) heightDp;
        int width = (int) widthDp;

        mScreenAspectRatio = (double) width / (double) height;
        mScreenArea = width * height;
    }

    /**
     * Marks the ad loaded. With a view already attached, playback starts at once; otherwise the
     * app is told through onReadyToPlayAd() and is expected to call showAd().
     */
    final void ready() {
        Log.d("Ad is ready.");

        mIsReady = true;

        if (mAdView != null) {
            mAdView.startAd();
        } else {
            onReadyToPlayAd();
        }
    }

    /**
     * Unregisters any earlier receiver first, so at most one is registered at a time. The
     * identifier it uses is the one sent to FullscreenActivity, so that activity and this manager
     * can address each other's broadcasts.
     */
    private void registerAdManagerBroadcastReceiver(Context context) {
        unregisterAdManagerBroadcastReceiver();

        mAdManagerBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdManagerBroadcastIdentifier");
        mAdManagerBroadcastReceiver = new AdManagerBroadcastReceiver(this, mAdManagerBroadcastIdentifier);
        mAdManagerBroadcastReceiver.register(context);
    }

    /**
     * Replaces any earlier receiver, so repeated visibility events never register the same
     * receiver twice.
     */
    private void registerScreenStateBroadcastReceiver() {
        unregisterScreenStateBroadcastReceiver();

        mScreenStateBroadcastReceiver = new ScreenStateBroadcastReceiver(this);
        mScreenStateBroadcastReceiver.register(mContext);
    }

    /**
     * Clears everything tied to the current ad and cancels a running VAST request. Listeners,
     * settings and the AdView itself are kept.
     */
    private void reset() {
        mIsReady = false;
        mIsFullScreen = false;
        mAdConfiguration = null;
        mContentView = null;

        if (mRequesting != null) {
            mRequesting.cancel();
            mRequesting = null;
        }
    }

    /**
     * Picks the supported video file with the lowest calculateFitness score. Files without
     * positive width and height are skipped. The first file to reach a score keeps its place on
     * ties because the comparison is strict.
     */
    private MediaFile selectBestMediaFile(List<MediaFile> mediaFiles) {
        double bestFitness = Double.POSITIVE_INFINITY;
        MediaFile bestMediaFile = null;

        int length = mediaFiles.size();
        for (int i = 0; i < length; i++) {
            MediaFile mediaFile = mediaFiles.get(i);

            String type = mediaFile.getType();
            String url = mediaFile.getUrl().toString();

            if (VIDEO_MIME_TYPES.contains(type) &&
                    url != null) {
                int width = mediaFile.getWidth();
                int height = mediaFile.getHeight();

                if (width > 0 && height > 0) {
                    double fitness = calculateFitness(width, height);
                    if (fitness < bestFitness) {
                        bestFitness = fitness;
                        bestMediaFile = mediaFile;
                    }
                }
            }
        }

        // When no file qualifies, it falls back to the first media file of the current
        // configuration's ad. That ad's list is non-empty because vastAdDidLoaded rejects empty
        // ones.
        if (bestMediaFile == null &&
                mAdConfiguration.getVastAd().getMediaFiles().isEmpty() == false) {
            bestMediaFile = (MediaFile) mAdConfiguration.getVastAd().getMediaFiles().get(0);
        }

        return bestMediaFile;
    }

    private void unregisterAdManagerBroadcastReceiver() {
        if (mAdManagerBroadcastReceiver != null) {
            mAdManagerBroadcastReceiver.unregister();
        }
    }

    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateBroadcastReceiver != null) {
            mScreenStateBroadcastReceiver.unregister();
        }
    }

    /**
     * Uses the network URL as the disk-cache key. It returns true and records the cached file path
     * only when that key is present; otherwise the ad is left unchanged.
     */
    final boolean updateBestMediaFileDiskUrl(final VastAd ad) {
        String key = ad.getBestMediaFileNetworkUrl();
        if (CacheService.containsKeyDiskCache(key)) {
            ad.setBestMediaFileDiskUrl(CacheService.getFilePathDiskCache(key));
            return true;
        }

        return false;
    }

    /**
     * Must run after mAdConfiguration is set, because the fallback in selectBestMediaFile reads
     * it.
     */
    private void updateBestMediaFileNetworkUrl(VastAd ad) {
        MediaFile bestMediaFile = selectBestMediaFile(ad.getMediaFiles());
        ad.setBestMediaFileNetworkUrl(bestMediaFile.getUrl().toString());
    }

    /**
     * Returns null if the config cannot build a valid URL; the error is logged and not reported to
     * the listener.
     */
    @Override
    public URL buildVastAdTagUrl(URL url) {
        URL finalUrl = null;

        try {
            finalUrl = mConfig.buildVastAdTagUrl(url);
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }

        return finalUrl;
    }

    /**
     * Cancels pending work, drops both receivers and detaches the view. mAdView stays referenced
     * after it is detached.
     */
    public void destroy() {
        reset();
        unregisterScreenStateBroadcastReceiver();
        unregisterAdManagerBroadcastReceiver();
        if (mAdView != null) {
            Views.removeFromParent(mAdView);
        }
    }

    /**
     * Needs a loaded configuration. The manager's broadcast receiver is registered before the
     * activity starts, so the activity can report back through the shared identifier. When
     * rewinding is on, the ad's time and event state go back to the start before the configuration
     * is put into the intent.
     */
    public void enterFullscreen() {
        mAdConfiguration.getVastAd().fullscreen();

        registerAdManagerBroadcastReceiver(mContext);

        if (mPlaybackFromBeginningOnFullscreen) {
            mAdConfiguration.getVastAd().setCurrentTime(0);
            mAdConfiguration.getVastAd().setVastEventState(VastEventState.NONE);
        }

        Intent intent = new Intent(mContext, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        // This extra is set here but not in showInterstitial.
        intent.putExtra("PLAY_MORE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);

        // The flag is set right after startActivity returns, without waiting for the activity to
        // appear.
        mIsFullScreen = true;
    }

    @Override
    public void failedToLoadVastAd(ErrorCode errorCode) {
        mRequesting = null;
        onFailedToPlayAd(errorCode);
    }

    /**
     * Does nothing until a receiver has been registered, since the activity can only be addressed
     * through that identifier.
     */
    public void finishInterstitial() {
        if (mAdManagerBroadcastIdentifier == null) {
            return;
        }

        FullscreenActivityBroadcastReceiver.broadcastAction(mContext,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.activity.finish");
    }

    @Override
    public int getBaseControlSize() {
        return 20;
    }

    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return mAutoPlayEnabled;
    }

    @Override
    public boolean isClickActionDisabled() {
        return mClickActionDisabled;
    }

    @Override
    public boolean isCompletionReplayButtonEnabled() {
        return mCompletionReplayButtonEnabled;
    }

    @Override
    public boolean isEqualizerHidden() {
        return mEqualizerHidden;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() {
        return mPlaybackFromBeginningOnFullscreen;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isReplayButtonEnabled() {
        return mReplayButtonEnabled;
    }

    @Override
    public boolean isSoundButtonEnabled() {
        return mSoundButtonEnabled;
    }

    @Override
    public void load() {
        load(null);
    }

    /**
     * Steps run in order, and each early return leaves the state for a later call. The context
     * must be an Activity because of the cast. An ad that is already loaded is kept. Without
     * advertising-ID info, this method requests it and re-enters once it arrives. The VAST request
     * then reports back through vastAdDidLoaded or failedToLoadVastAd.
     */
    public void load(String exId) {
        mExId = exId;

        if (!Views.hasHardwareAcceleration((Activity)mContext)) {
            onFailedToPlayAd(ErrorCode.HARDWARE_ACCELERATION_DISABLED);
            return;
        }

        if (isReady()) {
            Log.d("ad is already loaded");
            return;
        } else if (mRequestingAdvertisingIdInfo != null) {
            Log.d(toString() + ": AdvertisingIdInfo request is running...");
            return;
        }

        if (mConfig.getAdvertisingIdInfo() == null) {
            AdvertisingIdInfoListener advertidingIdListener = new AdvertisingIdInfoListener() {
                @Override
                public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                    mRequestingAdvertisingIdInfo = null;
                    mConfig.setAdvertisingIdInfo(advertisingIdInfo);
                    load(mExId);
                }
            };

            mRequestingAdvertisingIdInfo = new AdvertisingIdInfo(mContext, advertidingIdListener);
            mRequestingAdvertisingIdInfo.request();
            return;
        } else if (mRequesting != null) {
            Log.d(toString() + ": Ad request is running...");
            return;
        }

        try {
            // The request listener is this manager, so the URL can also be rewritten later through
            // buildVastAdTagUrl.
            URL adRequestURL = mConfig.buildAdRequestURL(mExId);
            mRequesting = new VastRequest(this);
            mRequesting.load(adRequestURL);
            Log.d(toString() + ": start ad requesting: " + adRequestURL.toString());
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onAdViewInvisible() {
        reset();
        unregisterScreenStateBroadcastReceiver();
    }

    /**
     * Also reached through onScreenOn. After a reset, isReady() is false, so this path triggers a
     * new load.
     */
    @Override
    public void onAdViewVisible() {
        registerScreenStateBroadcastReceiver();

        if (isReady()) {
            if (mAdView != null) {
                mAdView.startAd();
            }
        } else {
            load(mExId);
        }
    }

    @Override
    public void onClick() {
        if (isClickActionDisabled() == false &&
                isReady() &&
                mAdConfiguration.getVastAd().wasThroughSkipOffset()) {
            if (mAdConfiguration.getVastAd().isFullscreenEnabled() &&
                    mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                enterFullscreen();
            } else {
                onClickThrough();
            }
        }

        if (mAdListener != null) {
            mAdListener.onClickAd();
        }
    }

    @Override
    public void onClickThrough() {
        // The redirect listener is notified whenever a click-through URL exists, but the browser
        // is opened only when the ad is ready.
        if (mAdConfiguration.getVastAd().getClickThrough() != null) {
            if (mAdClickThroughListener != null) {
                mAdClickThroughListener.onRedirectToBrowser();
            }

            if (isReady()) {
                mAdConfiguration.getVastAd().clickThrough(mContext);
            }
        }
    }

    @Override
    public void onClose() {
        if (mAdListener != null) {
            mAdListener.onCloseAd();
        }

        // The close callback goes to the listener before the state is cleared.
        reset();
    }

    @Override
    public void onCompletion() {
        if (mAdListener != null) {
            mAdListener.onCompletionAd();
        }
    }

    @Override
    public void onFailedToPlayAd(final ErrorCode errorCode) {
        Log.e(errorCode);
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdListener != null) {
                            mAdListener.onFailedToPlayAd(errorCode);
                        }
                    }
                });
    }

    @Override
    public void onFirstQuartile() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdPlayTimeListener != null) {
                            mAdPlayTimeListener.onFirstQuartile();
                        }
                    }
                });
    }

    @Override
    public void onMidpoint() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdPlayTimeListener != null) {
                            mAdPlayTimeListener.onMidpoint();
                        }
                    }
                });
    }

    @Override
    public void onMute() {
        if (mAdListener != null) {
            mAdListener.onMuteAd();
        }
    }

    @Override
    public void onPlaying() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdListener != null) {
                            mAdListener.onPlayingAd();
                        }
                    }
                });
    }

    /**
     * A registered native listener takes priority and receives only the ad's title and
     * description. Neither callback fires unless an AdListener is also set.
     */
    public void onReadyToPlayAd() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdListener != null) {
                            if (mNativeAdListener != null){
                                NativeAd adForNativeAd = new NativeAd();
                                adForNativeAd.setAdTitle(mAdConfiguration.getVastAd().getAdTitle());
                                adForNativeAd.setAdDescription(mAdConfiguration.getVastAd().getDescription());
                                mNativeAdListener.onReadyToPlayAdForNativeAd(adForNativeAd);
                            } else {
                                mAdListener.onReadyToPlayAd();
                            }
                        }
                    }
                });
    }

    @Override
    public void onReplay() {
        if (mAdListener != null) {
            mAdListener.onReplayAd();
        }
    }

    /**
     * Drops the loaded ad and resets the view; turning the screen back on reloads through
     * onAdViewVisible.
     */
    public void onScreenOff() {
        reset();

        if (mAdView != null) {
            mAdView.reset();
        }
    }

    public void onScreenOn() {
        onAdViewVisible();
    }

    @Override
    public void onStart() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdPlayTimeListener != null) {
                            mAdPlayTimeListener.onStart();
                        }
                    }
                });
    }

    @Override
    public void onThirdQuartile() {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAdPlayTimeListener != null) {
                            mAdPlayTimeListener.onThirdQuartile();
                        }
                    }
                });
    }

    @Override
    public void onThroughSkipOffset() {
    }

    @Override
    public void onUnmute() {
        if (mAdListener != null) {
            mAdListener.onUnmuteAd();
        }
    }

    public void setAdClickThroughListener(
            AdClickThroughListener adClickThroughListener) {
        mAdClickThroughListener = adClickThroughListener;
    }

    public void setAdListener(AdListener adListener) {

        mAdListener = adListener;
    }

    public void setAdPlayTimeListener(
            AdPlayTimeListener adPlayTimeListener) {
        mAdPlayTimeListener = adPlayTimeListener;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        mAutoPlayEnabled = autoPlayEnabled;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setClickActionDisabled(boolean clickActionDisabled) {
        mClickActionDisabled = clickActionDisabled;
    }

    public void setCompletionReplayButtonEnabled(boolean completionReplayButtonEnabled) {
        mCompletionReplayButtonEnabled = completionReplayButtonEnabled;
    }

    public void setEqualizerHidden(boolean hidden) {
        mEqualizerHidden = hidden;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        mNativeAdListener = nativeAdListener;
    }

    public void setPlaybackFromBeginningOnFullscreen(boolean playbackFromBeginningOnFullscreen) {
        mPlaybackFromBeginningOnFullscreen = playbackFromBeginningOnFullscreen;
    }

    public void setPreloadType(PreloadType preloadType) {
        mPreloadType = preloadType;
    }

    public void setReplayButtonEnabled(boolean replayButtonEnabled) {
        mReplayButtonEnabled = replayButtonEnabled;
    }

    public void setSoundButtonEnabled(boolean soundButtonEnabled) {
        mSoundButtonEnabled = soundButtonEnabled;
    }

    /**
     * Posted to the handler, so isReady() is checked when the runnable runs, not at the call. Any
     * previous AdView is removed and replaced by a new one filling the given container. If no ad
     * is ready, NO_AD is reported instead.
     */
    public void showAd(final ViewGroup viewGroup) {
        mHander.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isReady()) {
                            if (mAdView != null) {
                                Views.removeFromParent(mAdView);
                                mAdView = null;
                            }

                            mAdView = new AdView(AdManager.this, mContext);
                            mContentView = viewGroup;
                            mContentView.addView(mAdView,
                                    new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            onFailedToPlayAd(ErrorCode.NO_AD);
                        }
                    }
                });
    }

    /**
     * Unlike enterFullscreen, this passes the configuration without changing its playback state
     * and does not set PLAY_MORE. It assumes an ad has already loaded.
     */
    public void showInterstitial(Activity activity) {
        registerAdManagerBroadcastReceiver(activity);

        Intent intent = new Intent(activity, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }

    @Override
    public void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd) {
        Log.d(toString() + ": Ad request is running...");

        // Clears any previous ad before the new configuration is built.
        reset();

        mRequesting = null;

        // An ad with no media file has nothing to play.
        if (vastAd.getMediaFiles().isEmpty()) {
            onFailedToPlayAd(ErrorCode.NO_AD);
            return;
        }

        mAdConfiguration = new AdConfiguration(vastAd, placementInfo);
        // Chooses the file to play before the preload type is checked, so both branches below have
        // its network URL.
        updateBestMediaFileNetworkUrl(mAdConfiguration.getVastAd());

        // ALL waits for the download before ready(). METADATA only picks up a disk path when the
        // file is already cached, then becomes ready right away. Any other preload type does
        // neither.
        if (mPreloadType.equals(PreloadType.ALL)) {
            downloadMediaFile(mAdConfiguration.getVastAd());
        } else if (mPreloadType.equals(PreloadType.METADATA)) {
            updateBestMediaFileDiskUrl(mAdConfiguration.getVastAd());
            ready();
        }
    }
}
