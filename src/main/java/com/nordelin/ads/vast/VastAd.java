/*
 * Keeps one parsed VAST ad: its metadata, its media file locations, its click and tracking URLs,
 * and its playback progress. A player reports playback through methods such as start,
 * firstQuartile or pause. Each of these looks up the URLs stored for that event in trackingEvents
 * and hands every one to its own HttpGetTask. The milestone calls (impressions, start,
 * firstQuartile, midpoint, thirdQuartile, complete) also record the milestone in mVastEventState,
 * which compareStateNext reads to tell which milestones remain. The constructor calls reset to set
 * progress to its starting values, and getDuration and getSkipOffset turn the stored VAST time
 * strings into ints.
 */
package com.nordelin.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidRuntimeException;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetTask;
import com.nordelin.common.Log;
import com.nordelin.common.util.Strings;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class VastAd implements Serializable
{

    public static final String EXT_RESOURCE_DIGEST_MEDIAFILE_TYPE = "digest";
    public static final String EXT_RESOURCE_END_CREDIT_IMAGE_TYPE = "end_credit_image";

    public static final String EXT_INTERACTION_AD_TITLE_TYPE = "adtitle";
    public static final String EXT_INTERACTION_LINK_TEXT_TYPE = "linktext";
    public static final String EXT_INTERACTION_AUTO_REDIRECT_TYPE = "autoredirect";
    public static final String EXT_INTERACTION_FULLSCREEN_TYPE = "fullscreen";
    public static final String EXT_INTERACTION_LOOP_TYPE = "loop";

    private String vastVersion;

    private String adId;
    private String adSystem;
    private String adTitle;
    private String durationString;
    private String skipOffsetString;
    private String description;
    private String advertiser;
    private String clickThrough;
    private ArrayList clickTrackings;
    private String digestMediaFileDiskUrl;
    private String digestMediaFileNetworkUrl;
    private String creativeId;
    private String endCreditImageUrl;
    private String bestMediaFileDiskUrl;
    private String bestMediaFileNetworkUrl;

    private String linkText;

    /**
     * Playback position as last passed to setCurrentTime; apart from that only reset changes it,
     * setting it to 0.
     */
    private float currentTime;

    /**
     * The lists hold URL objects, and trackingEvents maps an event name string to an ArrayList of
     * URLs; the loops below cast each element, so any other type throws ClassCastException.
     */
    private ArrayList impressions = new ArrayList();
    private HashMap trackingEvents = new HashMap();
    private HashMap trackingEventExtensions = new HashMap();

    private ArrayList mediaFiles = new ArrayList();
    private ArrayList errors = new ArrayList();

    /**
     * Last milestone reached; it starts at NONE through reset and changes only in the milestone
     * methods, reset and setVastEventState.
     */
    private VastEventState mVastEventState;
    
    private boolean autoRedirectEnabled;
    private boolean adTitleEnabled;
    private boolean fullscreenEnabled;
    private boolean loopEnabled;
    /**
     * Read by wasThroughSkipOffset; reset clears it, and otherwise only setWasThroughSkipOffset
     * changes it.
     */
    private boolean mWasThroughSkipOffset;
    
    public VastAd()
    {
        // clickTrackings is the one list created here rather than at its declaration; reset runs
        // afterwards so a new ad starts at NONE with time 0.
        clickTrackings = new ArrayList();
        reset();
    }

    /**
     * Only impressions calls this, so the creativeView URLs go out right after the impression
     * URLs.
     */
    private void creativeView()
    {
        trackEvent(VastTrackingEvent.CREATIVE_VIEW);
    }

    public void acceptInvitationLinear()
    {
        trackEvent(VastTrackingEvent.ACCEPT_INVITATION_LINEAR);
    }

    /**
     * Sends every click-tracking URL, each through its own HttpGetTask; an empty list sends
     * nothing, and mVastEventState is never touched.
     */
    public void click()
    {
        for(Object clickTracking : clickTrackings)
        {
            URL event = (URL) clickTracking;

            AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), event);

            Log.d("Tracking click: " + event);
        }
    }

    public void clickThrough(Context context)
    {
        // Tracking runs before the redirect, so the click is counted even when clickThrough is
        // null and no page opens.
        click();

        if(clickThrough != null)
        {
            Uri uri = Uri.parse(clickThrough.toString());
            // startActivity throws ActivityNotFoundException if nothing on the device can handle
            // ACTION_VIEW for this URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

            Log.d("Click redirect to: " + clickThrough);
        }
    }

    public void closeLinear()
    {
        trackEvent(VastTrackingEvent.CLOSE_LINEAR);
    }

    public void collapse()
    {
        trackEvent(VastTrackingEvent.COLLAPSE);
    }

    public boolean compareStateNext(VastEventState vastEventState)
    {
        // True when the current state sorts before the given one by compareTo, meaning that
        // milestone has not been reached yet; equal states give false.
        return mVastEventState.compareTo(vastEventState) < 0 ? true : false;
    }

    public void complete()
    {
        trackEvent(VastTrackingEvent.COMPLETE);
        mVastEventState = VastEventState.COMPLETE;
    }

    public void exitFullscreen()
    {
        trackEvent(VastTrackingEvent.EXIT_FULLSCREEN);
    }

    public void expand()
    {
        trackEvent(VastTrackingEvent.EXPAND);
    }

    public void firstQuartile()
    {
        trackEvent(VastTrackingEvent.FIRST_QUARTILE);
        mVastEventState = VastEventState.FIRST_QUARTILE;
    }

    public void fullscreen()
    {
        trackEvent(VastTrackingEvent.FULLSCREEN);
    }

    public String getAdId()
    {
        return adId;
    }

    public String getAdSystem()
    {
        return adSystem;
    }

    public String getAdTitle()
    {
        return adTitle;
    }

    public String getAdvertiser()
    {
        return advertiser;
    }

    public String getBestMediaFileDiskUrl()
    {
        return bestMediaFileDiskUrl;
    }

    public String getBestMediaFileNetworkUrl()
    {
        return bestMediaFileNetworkUrl;
    }

    public String getBestMediaFileUrl()
    {
        // Prefers the local copy and falls back to the network URL; it gives null when neither is
        // set.
        return bestMediaFileDiskUrl != null ? bestMediaFileDiskUrl : bestMediaFileNetworkUrl;
    }

    public String getClickThrough()
    {
        return clickThrough;
    }

    /**
     * Like the other collection getters, this returns the stored list itself and not a copy, so a
     * caller's edits change this ad.
     */
    public ArrayList getClickTrackings()
    {
        return clickTrackings;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public float getCurrentTime()
    {
        return currentTime;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDigestMediaFileDiskUrl()
    {
        return digestMediaFileDiskUrl;
    }

    public String getDigestMediaFileNetworkUrl()
    {
        return digestMediaFileNetworkUrl;
    }

    public String getDigestMediaFileUrl()
    {
        // Same disk-first rule as getBestMediaFileUrl, applied to the digest media file.
        return digestMediaFileDiskUrl != null ? digestMediaFileDiskUrl : digestMediaFileNetworkUrl;
    }

    /**
     * Any exception from the parse is rethrown as an unchecked AndroidRuntimeException that quotes
     * the raw string, so a bad or missing duration fails here and not at parse time.
     */
    public int getDuration()
    {
        try
        {
            return Strings.parseAbsoluteOffset(durationString);

        } catch (Exception e)
        {
            throw new AndroidRuntimeException("Invalid VAST duration format:" + durationString);
        }
    }

    public String getDurationString()
    {
        return durationString;
    }

    public String getEndCreditImageUrl()
    {
        return endCreditImageUrl;
    }

    public ArrayList getErrors()
    {
        return errors;
    }
    
    public ArrayList getImpressions()
    {
        return impressions;
    }

    public String getLinkText()
    {
        return linkText;
    }

    public ArrayList getMediaFiles()
    {
        return mediaFiles;
    }

    /**
     * Returns 0 whenever the offset can't be worked out. Every exception in the try is logged as
     * SERVER_ERROR and swallowed, including the one thrown below for an unknown format and any
     * from getDuration.
     */
    public int getSkipOffset()
    {
        int offset = 0;

        try
        {
            if (Strings.isAbsoluteTracker(skipOffsetString))
            {
                offset = Strings.parseAbsoluteOffset(skipOffsetString);

            }
            else if (Strings.isPercentageTracker(skipOffsetString))
            {
                // The percent form scales the duration: for "25%" and a duration of 40, 25 / 100 *
                // 40 = 10.0, which rounds to 10.
                offset = Math.round(Float.parseFloat(skipOffsetString.replace("%", "")) / 100 * getDuration());

            }
            else
            {
                throw new AndroidRuntimeException(String.format("Invalid VAST skipoffset format: %s", skipOffsetString));
            }

        } catch (Exception e)
        {
            Log.e(ErrorCode.SERVER_ERROR, e);
        }

        return offset;
    }

    public String getSkipOffsetString()
    {
    	return skipOffsetString;
    }


    /**
     * Extension map as stored; trackEvent never reads it, even for the EXT_ events.
     */
    public HashMap getTrackingEventExtensions()
    {
        return trackingEventExtensions;
    }

    public HashMap getTrackingEvents()
    {
        return trackingEvents;
    }

    public VastEventState getVastEventState()
    {
        return mVastEventState;
    }

    public String getVastVersion()
    {
        return vastVersion;
    }

    /**
     * Pings every impression URL, then the creativeView URLs, then records IMPRESSION; a second
     * call sends all of them again.
     */
    public void impressions()
    {
        for (Object impression : impressions)
        {
            URL event = (URL) impression;

            AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), event);

            Log.d("Tracking impressions: " + event);
        }

        creativeView();
        mVastEventState = VastEventState.IMPRESSION;
    }

    /**
     * EXT_INVIEW is looked up in trackingEvents like the standard events, not in
     * trackingEventExtensions.
     */
    public void inView()
    {
        trackEvent(VastTrackingEvent.EXT_INVIEW);
    }

    public boolean isAdTitleEnabled()
    {
        return adTitleEnabled;
    }

    public boolean isAutoRedirectEnabled()
    {
        return autoRedirectEnabled;
    }

    public boolean isFullscreenEnabled()
    {
        return fullscreenEnabled;
    }

    public boolean isLoopEnabled()
    {
        return loopEnabled;
    }

    public void midpoint()
    {
        trackEvent(VastTrackingEvent.MIDPOINT);
        mVastEventState = VastEventState.MIDPOINT;
    }

    public void mute()
    {
        trackEvent(VastTrackingEvent.MUTE);
    }

    public void outView()
    {
        trackEvent(VastTrackingEvent.EXT_OUTVIEW);
    }

    public void pause()
    {
        trackEvent(VastTrackingEvent.PAUSE);
    }

    public void progress()
    {
    	trackEvent(VastTrackingEvent.PROGRESS);
    }

    /**
     * Clears only playback bookkeeping; URLs, metadata and the other flags stay as they are, so
     * the same ad can be replayed.
     */
    public void reset()
    {
        mVastEventState = VastEventState.NONE;
        currentTime = 0;
        mWasThroughSkipOffset = false;
    }

    public void resume()
    {
        trackEvent(VastTrackingEvent.RESUME);
    }

    public void rewind()
    {
        trackEvent(VastTrackingEvent.REWIND);
    }
    
    public void setAdId(String adId)
    {
        this.adId = adId;
    }

    public void setAdSystem(String adSystem)
    {
        this.adSystem = adSystem;
    }

    public void setAdTitle(String adTitle)
    {
        this.adTitle = adTitle;
    }

    public void setAdTitleEnabled(boolean adTitleEnabled)
    {
        this.adTitleEnabled = adTitleEnabled;
    }

    public void setAdvertiser(String advertiser)
    {
        this.advertiser = advertiser;
    }

    public void setAutoRedirectEnabled(boolean autoRedirectEnabled)
    {
        this.autoRedirectEnabled = autoRedirectEnabled;
    }

    public void setBestMediaFileDiskUrl(String bestMediaFileDiskUrl)
    {
        this.bestMediaFileDiskUrl = bestMediaFileDiskUrl;
    }

    public void setBestMediaFileNetworkUrl(String bestMediaFileNetworkUrl)
    {
        this.bestMediaFileNetworkUrl = bestMediaFileNetworkUrl;
    }

    public void setClickThrough(String clickThrough)
    {
        this.clickThrough = clickThrough;
    }

    /**
     * The collection setters keep the caller's object itself; passing null makes the matching loop
     * or lookup throw NullPointerException when it next runs.
     */
    public void setClickTrackings(ArrayList clickTrackings)
    {
        this.clickTrackings = clickTrackings;
    }

    public void setCreativeId(String creativeId)
    {
        this.creativeId = creativeId;
    }

    public void setCurrentTime(float currentTime)
    {
        this.currentTime = currentTime;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDigestMediaFileDiskUrl(String digestMediaFileDiskUrl)
    {
        this.digestMediaFileDiskUrl = digestMediaFileDiskUrl;
    }

    public void setDigestMediaFileNetworkUrl(String digestMediaFileNetworkUrl)
    {
        this.digestMediaFileNetworkUrl = digestMediaFileNetworkUrl;
    }

    public void setDurationString(String durationString)
    {
        this.durationString = durationString;
    }

    public void setEndCreditImageUrl(String endCreditImageUrl)
    {
        this.endCreditImageUrl = endCreditImageUrl;
    }

    public void setErrors(ArrayList errors)
    {
        this.errors = errors;
    }

    public void setFullscreenEnabled(boolean fullscreenEnabled)
    {
        this.fullscreenEnabled = fullscreenEnabled;
    }

    public void setImpressions(ArrayList impressions)
    {
        this.impressions = impressions;
    }

    public void setLinkText(String linkText)
    {
        this.linkText = linkText;
    }

    public void setLoopEnabled(boolean loopEnabled)
    {
        this.loopEnabled = loopEnabled;
    }

    public void setMediaFiles(ArrayList mediaFiles)
    {
        this.mediaFiles = mediaFiles;
    }

    public void setSkipOffsetString(String skipOffsetString)
    {
    	this.skipOffsetString = skipOffsetString;
    }

    public void setTrackingEventExtensions(HashMap trackingEventExtensions)
    {
        this.trackingEventExtensions = trackingEventExtensions;
    }

    public void setTrackingEvents(HashMap trackingEvents)
    {
        this.trackingEvents = trackingEvents;
    }

    /**
     * Overwrites the milestone directly, bypassing the tracking calls, so no URLs are sent.
     */
    public void setVastEventState(VastEventState vastEventState)
    {
        mVastEventState = vastEventState;
    }

    public void setVastVersion(String vastVersion)
    {
        this.vastVersion = vastVersion;
    }

    public void setWasThroughSkipOffset(boolean mWasThroughSkipOffset)
	{
		this.mWasThroughSkipOffset = mWasThroughSkipOffset;
	}

	public void skip()
    {
        // Only tracks the event; unlike start or complete it leaves mVastEventState unchanged.
        trackEvent(VastTrackingEvent.SKIP);
    }

    public void start()
    {
        trackEvent(VastTrackingEvent.START);
        mVastEventState = VastEventState.START;
    }

    public void thirdQuartile()
    {
        trackEvent(VastTrackingEvent.THIRD_QUARTILE);
        mVastEventState = VastEventState.THIRD_QUARTILE;
    }

    /**
     * Looks the event up by its toString() name. With no entry nothing is sent; otherwise each URL
     * in that event's list goes to its own HttpGetTask and is logged.
     */
    public void trackEvent(VastTrackingEvent vastTrackingEvent)
    {
        if (trackingEvents.containsKey(vastTrackingEvent.toString()))
        {
            ArrayList events = (ArrayList) trackingEvents.get(vastTrackingEvent.toString());

            for (Object event : events)
            {
                URL eventUrl = (URL) event;

                AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), eventUrl);

                Log.d("Tracking " + vastTrackingEvent.toString() + " : " + eventUrl);
            }
        }
    }

    public void unmute()
    {
        trackEvent(VastTrackingEvent.UNMUTE);
    }

	/**
	 * Only reports the stored flag; it is not worked out from currentTime or getSkipOffset.
	 */
	public boolean wasThroughSkipOffset()
	{
		return this.mWasThroughSkipOffset;
	}
}
