/*
 * Plays a video ad inside a FrameLayout with overlay controls and reports playback and viewability
 * to an AdViewListener. The listener-taking constructor builds the child views in init() and calls
 * startAd() once the listener is ready. startAd() loads the AdConfiguration, sets the video URL
 * and starts an AdViewRunner, whose ticks call process() on the thread that started it. process()
 * calls onInView or onOutView when the viewability result flips, and onTimeUpdate() fires VAST
 * start and quartile events as playback passes each mark. configuration is cleared by reset(), so
 * methods that read its VAST ad need startAd() to have succeeded since the last reset.
 */
package com.nordelin.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastEventState;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.SpriteImageLoader;
import com.nordelin.common.SpriteImageView;
import com.nordelin.common.VideoView;
import com.nordelin.common.VideoView.VideoViewListener;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Strings;
import com.nordelin.common.util.Views;

import java.security.SecureRandom;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AdView extends FrameLayout implements VideoViewListener {

    /**
     * Package-private so the click listener classes can reach it; stays null with the attribute
     * constructors.
     */
    AdViewListener adListener;
    /**
     * This view is both the owner and the polled view; the runner holds the polled one weakly and
     * stops when it is collected.
     */
    private final AdViewRunner videoLoop = new AdViewRunner(this, this);

    /**
     * startAd() loads a new configuration only while this is null, so a second call without
     * reset() does nothing.
     */
    private AdConfiguration configuration;
    /**
     * Last viewability result seen by process(). onPrepared() and reset() force it to false, so
     * the next visible tick runs onInView() again.
     */
    private boolean viewable;

    private Context context;

    private ImageView replayButton;
    private ImageView completionReplayButton;
    private ImageView soundOnButton;
    private ImageView soundOffButton;
    private ImageView closeButton;
    private ImageView endCreditImage;
    private TextView linkText;
    private SpriteImageView imgEqualizer;
    private VideoView videoView;

    /**
     * Set by mute() and unmute(); hideEndCredits() uses it to choose which sound button comes
     * back.
     */
    private boolean soundEnabled;
    /**
     * Starts true in init(). hideLinkText() acts only while it is true, and showLinkText() ignores
     * it.
     */
    private boolean linkTextHidden;
    private boolean closeButtonHidden;

    /**
     * Always throws after the super call, so this view needs attributes or a listener to be built.
     */
    public AdView(Context context) {
        super(context);
        throw new AndroidRuntimeException("Default constructor cannot use.");
    }

    /**
     * This constructor leaves adListener unset and does not run init(), so no child views are
     * created and the window callbacks do nothing.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWithAttrs(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWithAttrs(context, attrs);
    }

    /**
     * Children are built before isReady() is checked, so a listener that is not ready yet needs a
     * later startAd() call.
     */
    public AdView(AdViewListener adListener, Context context) {
        super(context);
        this.context = context;
        this.adListener = adListener;
        init();

        if (adListener.isReady()) {
            startAd();
        }
    }

    /**
     * Adds a 5 dp margin to the dp size, pads 5 dp on each side and starts an async image
     * download. Example: at density 2, size 30 gives (30 + 5) * 2 = 70 px with 10 px padding. The
     * caller adds the button.
     */
    private ImageView createImageButton(int width, int height, int gravity, String url) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scaledPadding = metrics.density * 5;

        int padding = (int) Math.floor(scaledPadding);

        width = (int) ((width + 5) * metrics.density);
        height = (int) ((height + 5) * metrics.density);

        ImageView imageButton = new ImageView(context);
        imageButton.setAlpha(1f);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = gravity;
        imageButton.setLayoutParams(params);
        AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, imageButton), new String[]{url});

        return imageButton;
    }

    /**
     * reset() runs before the listener is told, so configuration is already null inside
     * onFailedToPlayAd.
     */
    private void failed(ErrorCode errorCode, Throwable exception) {
        Log.e(errorCode, exception);
        reset();
        adListener.onFailedToPlayAd(errorCode);
    }

    /**
     * Returns false unless the window, this view and all its ancestors are visible. getContext()
     * must then be an Activity, or the cast throws. Example: the ad is at window top 300 with
     * height 200, content top 0 and device height 1000. The centre, 400, is above 0 and below
     * 1000, so the vertical checks pass.
     */
    private boolean getViewability() {
        boolean result = false;

        if (getWindowVisibility() == VISIBLE && getVisibility() == VISIBLE && isShown()) {
            Activity parent = (Activity) getContext();
            Window w = parent.getWindow();
            View decorView = w.getDecorView();
            ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);

            int contentLeft = 0;
            int contentTop = 0;
            if (contentView != null) {
                // getLocationInWindow overwrites both slots with x, then y.
                int[] location = new int[]{contentView.getTop(), contentView.getLeft()};
                contentView.getLocationInWindow(location);
                contentLeft = location[0];
                contentTop = location[1];
            }

            int[] location = new int[]{getTop(), getLeft()};
            getLocationInWindow(location);
            int adLeft = location[0];
            int adTop = location[1];

            Point deviceDimensions = DeviceUtils.getDeviceDimensions(context);
            int fullWidth = deviceDimensions.x;
            int fullHeight = deviceDimensions.y;
            int adWidth = this.getWidth();
            int adHeight = this.getHeight();

            // Viewable when the centre of the ad lies inside the screen.
            if ((adTop + (adHeight / 2)) - contentTop <= 0
                    || (adLeft + (adWidth / 2)) - contentLeft <= 0
                    || (adTop + (adHeight / 2)) + contentTop >= fullHeight
                    || (adLeft + (adWidth / 2)) + contentLeft >= fullWidth) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reverses showEndCredits(). replayButton and the sound buttons are created even when
     * disabled, so these calls never meet null.
     */
    private void hideEndCredits() {
        replayButton.setVisibility(View.INVISIBLE);
        completionReplayButton.setVisibility(View.INVISIBLE);

        if (imgEqualizer != null) {
            imgEqualizer.show();
        }

        if (endCreditImage != null) {
            endCreditImage.setVisibility(View.INVISIBLE);
        }

        if (linkText != null) {
            hideLinkText();
        }

        if (soundEnabled) {
            soundOffButton.setVisibility(View.VISIBLE);
        } else {
            soundOnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Children are added bottom to top, because FrameLayout draws later children above earlier
     * ones. Controls start INVISIBLE, and their images arrive asynchronously.
     */
    private void init() {
        viewable = false;
        linkTextHidden = true;
        closeButtonHidden = true;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setBackgroundColor(adListener.getBackgroundColor());
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        FrameLayout.LayoutParams params;

        videoView = new VideoView(context);
        videoView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        videoView.setVideoViewListener(this);

        // With click action disabled, taps on the video do nothing.
        if (!adListener.isClickActionDisabled()) {
            videoView.setOnClickListener(new AdViewOnClickAdListener(this));
        }

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(videoView, params);

        FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenParams.gravity = Gravity.CENTER;

        // Full-size play overlay shown after completion and, with autoplay off, before playback. A
        // click calls replay().
        completionReplayButton = new ImageView(context);
        completionReplayButton.setVisibility(INVISIBLE);
        completionReplayButton.setBackgroundColor(Color.TRANSPARENT);
        completionReplayButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        completionReplayButton.setOnClickListener(new AdViewOnReplayListener(this));
        addView(completionReplayButton, fullScreenParams);
        AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, completionReplayButton),
                new String[]{"http://cdn.videoads.example/ui/uvat-2.x/play.png"});

        endCreditImage = new ImageView(context);
        endCreditImage.setVisibility(INVISIBLE);
        endCreditImage.setBackgroundColor(Color.TRANSPARENT);
        addView(endCreditImage, fullScreenParams);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scaledPadding = metrics.density * 5;
        int padding = (int) Math.floor(scaledPadding);

        linkText = new TextView(context);
        linkText.setId(new SecureRandom().nextInt());
        linkText.setTextColor(Color.WHITE);
        linkText.setTextSize(12);
        linkText.setPadding(padding * 2, padding, padding * 2, padding);
        linkText.setGravity(Gravity.CENTER);
        linkText.setVisibility(INVISIBLE);
        // Half-transparent black rounded box with a 1 px white border behind the link.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.argb(128, 0, 0, 0));
        drawable.setStroke(1, Color.WHITE);
        drawable.setCornerRadius(7.5f);

        linkText.setBackgroundDrawable(drawable);
        linkText.setOnClickListener(new AdViewOnClickThroughAdListener(this));
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(padding, padding, padding, padding);
        addView(linkText, params);

        // One listener value sizes every corner control, in dp before createImageButton adds its
        // margin.
        int baseControlSize = adListener.getBaseControlSize();
        closeButton = createImageButton(baseControlSize, baseControlSize, Gravity.END | Gravity.TOP,
                "http://cdn.videoads.example/ui/uvat-2.x/close.png");
        closeButton.setVisibility(INVISIBLE);
        closeButton.setOnClickListener(new AdViewOnCloseListener(this));
        addView(closeButton);

        // Created even when disabled, so the end-credit methods can set its visibility; it is
        // added and wired only when enabled.
        replayButton = createImageButton(baseControlSize, baseControlSize, Gravity.START | Gravity.BOTTOM,
                "http://cdn.videoads.example/ui/uvat-2.x/replay.png");
        if (adListener.isReplayButtonEnabled()) {
            replayButton.setVisibility(INVISIBLE);
            replayButton.setOnClickListener(new AdViewOnReplayListener(this));
            addView(replayButton);
        }

        // soundOffButton shows while sound is on and mutes on click; soundOnButton does the
        // reverse. Both always exist.
        soundOffButton = createImageButton(baseControlSize, baseControlSize, Gravity.START | Gravity.BOTTOM,
                "http://cdn.videoads.example/ui/uvat-2.x/soundon.png");
        soundOnButton = createImageButton(baseControlSize, baseControlSize, Gravity.START | Gravity.BOTTOM,
                "http://cdn.videoads.example/ui/uvat-2.x/soundoff.png");

        if (adListener.isSoundButtonEnabled()) {
            soundOffButton.setVisibility(INVISIBLE);
            soundOffButton.setOnClickListener(new AdViewOnSoundOffListener(this));
            addView(soundOffButton);

            soundOnButton.setVisibility(INVISIBLE);
            soundOnButton.setOnClickListener(new AdViewOnSoundOnListener(this));
            addView(soundOnButton);
        }

        // The equalizer alone is left null when hidden, which is why the end-credit methods check
        // it.
        if (!adListener.isEqualizerHidden()) {

            imgEqualizer = new SpriteImageView(context);
            imgEqualizer.setSpriteSheetConfig(8, 200, 100);
            new SpriteImageLoader(imgEqualizer).execute(new String[]{"http://cdn.videoads.example/ui/uvat-2.x/equalizer.png"});

            float scale = context.getResources().getDisplayMetrics().density;
            float width = 20;
            float height = 20;

            // Example: at density 1.5, 20 dp rounds to 30 px.
            int widthPX = Math.round(width * scale);
            int heightPX = Math.round(height * scale);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPX, heightPX);
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            imgEqualizer.setLayoutParams(layoutParams);

            addView(imgEqualizer, layoutParams);
        }
    }

    /**
     * Empty, so attribute construction sets up nothing more.
     */
    private void initWithAttrs(Context context, AttributeSet attrs) {
    }

    /**
     * While the COMPLETE check passes, the ad plays, or with autoplay off it is started and paused
     * at once. inView() is reported on every transition.
     */
    private void onInView() {

        viewable = true;

        if (configuration != null && configuration.getVastAd() != null) {

            if (configuration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                if (adListener.isAutoPlayEnabled()) {
                    play();
                } else {
                    videoView.start();
                    videoView.pause();
                }
            }

            configuration.getVastAd().inView();
        }
    }

    /**
     * pause() reports only if the video was playing; with no configuration, only the flag changes.
     */
    private void onOutView() {

        viewable = false;

        if (configuration != null && configuration.getVastAd() != null) {
            pause();
            configuration.getVastAd().outView();
        }
    }

    /**
     * Also called from onCompletion(). The close button appears only when the placement's skip
     * offset is not negative. The flag is set either way, which keeps onTimeUpdate() from calling
     * this again.
     */
    private void onThroughSkipOffset() {
        if (configuration.getPlacementInfo().getSkipOffset() > -1) {
            showCloseButton();
            adListener.onThroughSkipOffset();
        }

        configuration.getVastAd().setWasThroughSkipOffset(true);
    }

    /**
     * Acts only while playing, and fires at most one event per tick, in order. Start also needs a
     * position above 1000. Example: duration 20000 and position 10500 give 0.525, so once start
     * and the first quartile are recorded, midpoint fires.
     */
    private void onTimeUpdate() {
        if (videoView != null && videoView.isPlaying()) {
            float duration = videoView.getDuration();
            float currentTime = videoView.getCurrentPosition();

            float quartile = currentTime / duration;

            // Stored so onPrepared() can seek back to it.
            configuration.getVastAd().setCurrentTime(currentTime);

            if (!configuration.getVastAd().wasThroughSkipOffset() && currentTime > configuration.getVastAd().getSkipOffset()) {
                onThroughSkipOffset();
            }
            if (configuration.getVastAd().compareStateNext(VastEventState.START) && currentTime > 1000f) {
                configuration.getVastAd().impressions();
                configuration.getVastAd().start();
                adListener.onStart();
            } else if (configuration.getVastAd().compareStateNext(VastEventState.FIRST_QUARTILE) && quartile > 0.25) {
                configuration.getVastAd().firstQuartile();
                adListener.onFirstQuartile();
            } else if (configuration.getVastAd().compareStateNext(VastEventState.MIDPOINT) && quartile > 0.5) {
                configuration.getVastAd().midpoint();
                adListener.onMidpoint();
            } else if (configuration.getVastAd().compareStateNext(VastEventState.THIRD_QUARTILE) && quartile > 0.75) {
                configuration.getVastAd().thirdQuartile();
                adListener.onThirdQuartile();
            }
        }
    }

    /**
     * The local viewable shadows the field. Only a change from the stored result triggers a
     * callback, so a steadily visible ad gets one onInView call, not one per tick.
     */
    final void process() {
        if (adListener.isReady()) {
            boolean viewable = getViewability();

            if (viewable != this.viewable) {
                if (viewable) {
                    onInView();
                } else {
                    onOutView();
                }
            }

            onTimeUpdate();
        }
    }

    /**
     * Acts only when not playing. It rewinds the VAST ad and sets its state back to IMPRESSION
     * before hiding the end credits.
     */
    final void replay() {
        if (videoView != null && !videoView.isPlaying()) {
            videoView.pause();
            videoView.seekTo(0);
            videoView.start();
            configuration.getVastAd().rewind();
            configuration.getVastAd().setVastEventState(VastEventState.IMPRESSION);
            adListener.onReplay();
            hideEndCredits();
        }
    }

    /**
     * The end image, downloaded in startAd(), and the link text are shown only when the ad
     * supplies them.
     */
    private void showEndCredits() {
        replayButton.setVisibility(VISIBLE);
        soundOnButton.setVisibility(INVISIBLE);
        soundOffButton.setVisibility(INVISIBLE);
        completionReplayButton.setVisibility(VISIBLE);

        if (imgEqualizer != null) {
            imgEqualizer.hide();
        }

        if (configuration.getVastAd() != null) {
            if (!Strings.isNullOrEmpty(configuration.getVastAd().getEndCreditImageUrl())) {
                endCreditImage.setVisibility(VISIBLE);
            }

            if (!Strings.isNullOrEmpty(configuration.getVastAd().getLinkText())) {
                showLinkText();
            }
        }
    }

    /**
     * Playback is stopped and the view reset before it is detached and the listener is told.
     */
    public void close() {
        if (videoView != null) {
            videoView.stopPlayback();
        }

        reset();

        Views.removeFromParent(this);

        adListener.onClose();
    }

    /**
     * Only hides while closeButtonHidden is true; showCloseButton() ignores the flag.
     */
    public void hideCloseButton() {
        if (closeButtonHidden) {
            closeButton.setVisibility(INVISIBLE);
        }
    }

    public void hideLinkText() {
        if (linkTextHidden && linkText != null) {
            linkText.setVisibility(INVISIBLE);
        }
    }

    public boolean isCloseButtonHidden() {
        return closeButtonHidden;
    }

    public boolean isLinkTextHidden() {
        return linkTextHidden;
    }

    /**
     * configuration must be set, because the VAST ad is read from it.
     */
    public void mute() {
        soundOnButton.setVisibility(VISIBLE);
        soundOffButton.setVisibility(INVISIBLE);

        videoView.setVolume(0, 0);
        configuration.getVastAd().mute();
        this.adListener.onMute();
        soundEnabled = false;
    }

    // VideoViewListener implementation
    @Override
    public void onAvailable() {
        Log.d(toString() + ": onAvailable");
    }

    /**
     * COMPLETE is recorded only when it is the next state. onThroughSkipOffset() runs last, so a
     * skippable ad gets its close button even if playback never crossed the offset.
     */
    @Override
    public void onCompletion() {
        Log.d(toString() + ": onCompletion");

        if (configuration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
            configuration.getVastAd().complete();
        }

        adListener.onCompletion();
        showEndCredits();
        onThroughSkipOffset();
    }

    /**
     * Without a listener nothing more happens. Otherwise the ad is reset, so reattaching needs a
     * new startAd().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adListener == null) {
            return;
        }
        reset();
        adListener.onAdViewInvisible();
    }

    @Override
    public void onError() {
        Log.d(toString() + ": onError");
        failed(ErrorCode.UNSPECIFIED, null);
    }

    /**
     * Clearing viewable makes the following process() call see a change, so a visible view runs
     * onInView() at once.
     */
    @Override
    public void onPrepared() {
        Log.d(toString() + ": onPreapared");

        if (adListener.isReady()) {

            if (configuration.getPlacementInfo().isSoundEnabled()) {
                unmute();
            } else {
                mute();
            }

            videoView.seekTo((int) configuration.getVastAd().getCurrentTime());

            viewable = false;

            process();
        }
    }

    /**
     * Any value other than VISIBLE resets the ad. Becoming visible only notifies the listener and
     * does not restart it.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(toString() + ": onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        if (adListener == null) {
            return;
        }

        if (visibility == VISIBLE) {
            adListener.onAdViewVisible();
        } else {
            reset();
            adListener.onAdViewInvisible();
        }
    }

    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            configuration.getVastAd().pause();
        }
    }

    /**
     * A position above 0 means paused playback, so resume() is reported; a start from 0 sends
     * none.
     */
    public void play() {
        hideEndCredits();
        if (videoView != null && !videoView.isPlaying()) {
            if (videoView.getCurrentPosition() > 0) {
                configuration.getVastAd().resume();
            }
            videoView.start();
            if (adListener != null) {
                adListener.onPlaying();
            }
        }
    }

    /**
     * Child views remain, so startAd() can load a new ad into the same view.
     */
    public void reset() {
        Log.d(toString() + ": reset");
        videoLoop.stop();
        videoView.stopPlayback();
        viewable = false;
        configuration = null;
    }

    public void setCloseButtonHidden(boolean closeButtonHidden) {
        this.closeButtonHidden = closeButtonHidden;
    }

    public void setLinkTextHidden(boolean linkTextHidden) {
        this.linkTextHidden = linkTextHidden;
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public void showLinkText() {
        if (linkText != null) {
            linkText.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing unless the listener is ready and no ad is loaded. Any exception, such as a null
     * configuration or VAST ad, goes to failed().
     */
    public void startAd() {
        Log.d(toString() + ": startAd");

        if (adListener.isReady() && configuration == null) {
            try {
                configuration = adListener.getAdConfiguration();

                videoView.setVideoURL(configuration.getVastAd().getBestMediaFileUrl());

                if (!Strings.isNullOrEmpty(configuration.getVastAd().getEndCreditImageUrl())) {
                    AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(context, endCreditImage),
                            new String[]{configuration.getVastAd().getEndCreditImageUrl()});
                }

                if (!Strings.isNullOrEmpty(configuration.getVastAd().getLinkText())) {
                    linkText.setText(configuration.getVastAd().getLinkText());
                }

                // Polling starts only after configuration is set, so the ticks can read it.
                videoLoop.start();

                if (!adListener.isAutoPlayEnabled()) {
                    completionReplayButton.setVisibility(VISIBLE);
                }
            } catch (Exception ex) {
                failed(ErrorCode.UNSPECIFIED, ex);
            }
        }
    }

    /**
     * Mirror of mute(): full volume, and sound-off is offered.
     */
    public void unmute() {
        soundOnButton.setVisibility(INVISIBLE);
        soundOffButton.setVisibility(VISIBLE);
        videoView.setVolume(1, 1);
        configuration.getVastAd().unmute();
        this.adListener.onUnmute();
        soundEnabled = true;
    }
}
