/*
 * Holds the settings for one placement (sound flag, skip offset, refresh time and error URL) as a
 * plain serializable bean whose getters and setters store and return values with no checks.
 */
package com.nordelin.ads;

import java.io.Serializable;
import java.net.URL;

public class PlacementInfo implements Serializable
{
    private boolean soundEnabled = false;
    /**
     * Both int settings start at -1 and keep that value until their setter runs; the setters
     * accept any int, negatives included.
     */
    private int skipOffset = -1;
    private URL errorUrl = null;
    private int refreshTime = -1;

    public URL getErrorUrl()
    {
    	return this.errorUrl;
    }
    
    public int getRefreshTime()
    {
    	return this.refreshTime;
    }
    
    public int getSkipOffset()
    {
    	return this.skipOffset;
    }

    public boolean isSoundEnabled()
    {
        return this.soundEnabled;
    }
    
    public void setErrorUrl(URL url)
    {
    	this.errorUrl = url;
    }

    public void setRefreshTime(int refreshTime)
    {
    	this.refreshTime = refreshTime;
    }
    
    public void setSkipOffset(int skipOffset)
    {
    	this.skipOffset = skipOffset;
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }
}
