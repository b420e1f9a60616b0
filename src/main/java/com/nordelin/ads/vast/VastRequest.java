/*
 * Fetches a VAST ad tag, parses the XML reply and follows wrapper redirects until an inline ad is
 * reached, then hands the result to a listener. load() goes through requestHandler, which records
 * the URL and starts an AdRequestTask. Its onPostExecute parses the body into a DOM, reads the
 * response headers into mPlacementInfo, and lets loadWrapperAdIfNeeded either request the next tag
 * URI or call setAll. A single mVastAd is reused across every hop, so impressions, error URLs and
 * trackers from each wrapper level add to the same lists as the inline ad's. The outcome is
 * reported once, through vastAdDidLoaded or failedToLoadVastAd.
 */
package com.nordelin.ads.vast;

import com.nordelin.ads.AdRequestTask;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.Log;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastRequest implements AdRequestTask.AdRequestTaskListener {
    public static final String RESPONSE_HEADER_SOUND_ENABLED = "X-AdVideo-Soundenabled";
    public static final String RESPONSE_HEADER_SKIPOFFSET = "X-AdVideo-Skipoffset";
    public static final String RESPONSE_HEADER_REFRESH_TIME = "X-Refreshtime";
    public static final String RESPONSE_HEADER_ERROR_URL = "X-Errorurl";

    private VastRequestListener mListener;
    private AdRequestTask mRequest;
    private PlacementInfo mPlacementInfo;
    private VastAd mVastAd;
    private final Set<String> mRequestedUrls = new HashSet<>();

    public VastRequest(VastRequestListener listener) {
        mListener = listener;
        mPlacementInfo = new PlacementInfo();
        mVastAd = new VastAd();
    }

    /**
     * Searches every Extension element in the document and does not stop at the first match, so
     * with several apv_extension blocks the last one wins; returns null when there are none.
     */
    private Element getApvExtensionElementByDom(Document dom) {
        NodeList extensions = dom.getElementsByTagName("Extension");
        Element apvExtension = null;
        for (int i = 0; i < extensions.getLength(); i++) {
            Element currentExtension = ((Element) extensions.item(i));
            if (currentExtension.getAttribute("type").equals("apv_extension")) {
                apvExtension = currentExtension;
            }
        }
        return apvExtension;
    }

    /**
     * A VASTAdTagURI anywhere in the document marks a wrapper, and only the first one is followed.
     * The wrapper's tracking data is collected before the next hop because that DOM is discarded
     * afterwards. A malformed tag URI or impression URL throws out to onPostExecute's catch, which
     * reports SERVER_ERROR.
     */
    private void loadWrapperAdIfNeeded(Document dom) throws MalformedURLException {
        NodeList urlNodes = dom.getElementsByTagName("VASTAdTagURI");
        if (urlNodes.getLength() > 0) {
            setImpressions(dom); // load impressions
            setErrors(dom); // load error paths
            setTrackers(dom); //load ClickTracking and Tracking nodes
            setExtensions(dom); //load our extensions
            // request wrapper ad
            requestHandler(new URL(urlNodes.item(0).getTextContent()));
        } else {
            // No tag URI means this is the inline ad that ends the chain.
            setAll(dom);
        }
    }

    /**
     * Each header is handled on its own, and only the first value of each is used. A missing
     * header leaves the placement value unchanged, and a bad one (a non-integer, an invalid URL or
     * an empty value list) is logged and skipped without failing the load.
     */
    private void parseHeader(Map<String, List<String>> header) {
        if (header.containsKey(RESPONSE_HEADER_SOUND_ENABLED)) {
            try {
                // Only the exact string "1" enables sound; "0", "true" or any other text sets it
                // to false.
                mPlacementInfo.setSoundEnabled(header.get(RESPONSE_HEADER_SOUND_ENABLED).get(0).equals("1"));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (header.containsKey(RESPONSE_HEADER_SKIPOFFSET)) {
            try {
                mPlacementInfo.setSkipOffset(Integer.valueOf(header.get(RESPONSE_HEADER_SKIPOFFSET).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (header.containsKey(RESPONSE_HEADER_ERROR_URL)) {
            try {
                mPlacementInfo.setErrorUrl(new URL(header.get(RESPONSE_HEADER_ERROR_URL).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }

        if (header.containsKey(RESPONSE_HEADER_REFRESH_TIME)) {
            try {
                mPlacementInfo.setRefreshTime(Integer.valueOf(header.get(RESPONSE_HEADER_REFRESH_TIME).get(0)));
            } catch (Exception e) {
                Log.w(ErrorCode.SERVER_ERROR.toString(), e);
            }
        }
    }

    /**
     * mRequest is replaced on each hop, so cancel() always targets the request of the latest
     * wrapper level. A tag URI that was already requested in this chain ends it as SERVER_ERROR.
     */
    private void requestHandler(URL url) {
        // Set.add returns false for a URL that is already recorded, so a chain A → B → A stops at
        // the second A before any request is sent. The check uses the raw URL, not the one the
        // listener builds from it.
        if (!mRequestedUrls.add(url.toString())) {
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
            return;
        }
        mRequest = new AdRequestTask(this);
        // The listener may rewrite the tag URL, for example by adding parameters, before it is
        // fetched.
        AsyncTasks.safeExecuteOnExecutor(mRequest, mListener.buildVastAdTagUrl(url));
    }

    /**
     * A null document returns with no listener callback at all.
     */
    private void setAll(Document dom) {
        if (dom != null) {
            // Only the first Ad and first Creative in document order are read. A missing VAST,
            // InLine, Creative or Linear element causes a NullPointerException here, which the
            // catch below reports as SERVER_ERROR.
            try {
                // Get Vast Element
                Element vastElement = ((Element) dom.getElementsByTagName("VAST").item(0));

                // Get VastVersion
                mVastAd.setVastVersion(vastElement.getAttribute("version"));

                // Get Ad Element
                Element adElement = ((Element) vastElement.getElementsByTagName("Ad").item(0));
                // A VAST document with no Ad is a no-fill, so it is reported as NO_AD rather than
                // as a server error.
                if (adElement == null) {
                    Log.d(ErrorCode.NO_AD.toString());
                    mListener.failedToLoadVastAd(ErrorCode.NO_AD);
                    return;
                }

                // Get AdId
                mVastAd.setAdId(adElement.getAttribute("id"));

                // Get InLine Element
                Element inLineElement = ((Element) adElement.getElementsByTagName("InLine").item(0));
                // Get AdSystem(Optional)
                Element adSystemElement = ((Element) inLineElement.getElementsByTagName("AdSystem").item(0));
                if (adSystemElement != null) {
                    mVastAd.setAdSystem(adSystemElement.getTextContent());
                }
                // Get AdTitle(Optional)
                Element adTitleElement = ((Element) inLineElement.getElementsByTagName("AdTitle").item(0));
                if (adTitleElement != null) {
                    mVastAd.setAdTitle(adTitleElement.getTextContent());
                }
                // Get Description(Optional)
                Element descriptionElement = ((Element) inLineElement.getElementsByTagName("Description").item(0));
                if (descriptionElement != null) {
                    mVastAd.setDescription(descriptionElement.getTextContent());
                }
                // Get Advertiser(Optional)
                Element advertiserElement = ((Element) inLineElement.getElementsByTagName("Advertiser").item(0));
                if (advertiserElement != null) {
                    mVastAd.setAdvertiser(advertiserElement.getTextContent());
                }

                // Get Creative Element
                Element creativeElement = ((Element) inLineElement.getElementsByTagName("Creative").item(0));
                // Get Creative id
                mVastAd.setCreativeId(creativeElement.getAttribute("id"));

                // Get Linear Element
                Element linearElement = ((Element) creativeElement.getElementsByTagName("Linear").item(0));
                // Get SkipOffset
                mVastAd.setSkipOffsetString(linearElement.getAttribute("skipoffset"));
                // Get Duration
                Element durationElement = ((Element) linearElement.getElementsByTagName("Duration").item(0));
                if (durationElement != null) {
                    mVastAd.setDurationString(durationElement.getTextContent());
                }
                // Get ClickThrough
                Element clickThroughElement = ((Element) linearElement.getElementsByTagName("ClickThrough").item(0));
                if (clickThroughElement != null) {
                    mVastAd.setClickThrough(clickThroughElement.getTextContent());

                }

                // Get MediaFileList
                NodeList nodeList = linearElement.getElementsByTagName("MediaFile");
                // A bitrate, width or height attribute that is absent or not numeric (getAttribute
                // gives an empty string, and parsing it throws) is logged and left unset. For
                // example, width="640" sets 640, while a missing height leaves the height
                // untouched.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element mediaFileElement = ((Element) nodeList.item(i));
                    if (mediaFileElement != null) {
                        MediaFile mediaFile = new MediaFile();
                        // Get delivery
                        mediaFile.setDelivery(mediaFileElement.getAttribute("delivery"));
                        // Get type
                        mediaFile.setType(mediaFileElement.getAttribute("type"));

                        // Get bitrate
                        try {
                            mediaFile.setBitrate(Integer.parseInt(mediaFileElement.getAttribute("bitrate")));
                        } catch (NumberFormatException e) {
                            Log.w(e.getMessage());
                        }

                        // Get width
                        try {
                            mediaFile.setWidth(Integer.valueOf(mediaFileElement.getAttribute("width")));
                        } catch (NumberFormatException e) {
                            Log.w(e.getMessage());
                        }

                        // Get height
                        try {
                            mediaFile.setHeight(Integer.valueOf(mediaFileElement.getAttribute("height")));
                        } catch (NumberFormatException e) {
                            Log.w(e.getMessage());
                        }

                        // Get Media Url
                        mediaFile.setUrl(new URL(mediaFileElement.getTextContent()));

                        mVastAd.getMediaFiles().add(mediaFile);
                    }
                }

                // Get impressions
                setImpressions(dom); // load impressions
                // Get errors
                setErrors(dom); // load error paths
                // Get trackers
                setTrackers(dom); //load ClickTracking and Tracking nodes
                // Get Extensions
                setExtensions(dom); //load our extensions

                // This success callback runs only after every step above has completed without an
                // exception.
                mListener.vastAdDidLoaded(mPlacementInfo, mVastAd);
            } catch (Exception ex) {
                Log.e(ErrorCode.SERVER_ERROR, ex);
                mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
            }
        }
    }

    /**
     * Malformed error URLs are logged and skipped, so one bad Error element does not fail the
     * load.
     */
    private void setErrors(Document dom) {
        NodeList errorNodes = dom.getElementsByTagName("Error");
        for (int i = 0; i < errorNodes.getLength(); i++) {
            Node currNode = errorNodes.item(i);
            try {
                URL url = new URL(currNode.getTextContent());
                mVastAd.getErrors().add(url);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    /**
     * Each Interaction or Resource tag gets its own try block, so one bad tag is skipped without
     * affecting the others. Tags with unknown types are ignored. When a type repeats, the later
     * tag overwrites the earlier one, and the same holds across wrapper hops that carry this
     * extension.
     */
    private void setExtensions(Document dom) {
        Element apvExtension = getApvExtensionElementByDom(dom);
        if (apvExtension != null) {
            NodeList interaction = apvExtension.getElementsByTagName("Interaction");
            for (int i = 0; i < interaction.getLength(); i++) { // loop Interaction tags
                try {
                    Element currentTag = ((Element) interaction.item(i));
                    switch (currentTag.getAttribute("type")) {
                        case "fullscreen":
                            String fullscreenEnabled = currentTag.getAttribute("enabled");
                            // Only the exact text "true" enables the option; an absent attribute
                            // or any other value sets it to false.
                            boolean isFullscreenEnabled = (fullscreenEnabled != null) && fullscreenEnabled.equals("true");
                            mVastAd.setFullscreenEnabled(isFullscreenEnabled);
                            break;
                        case "loop":
                            String loopEnabled = currentTag.getAttribute("enabled");
                            boolean isLoopEnabled = (loopEnabled != null) && loopEnabled.equals("true");
                            mVastAd.setLoopEnabled(isLoopEnabled);
                            break;
                        case "autoredirect":
                            String autoredirectEnabled = currentTag.getAttribute("enabled");
                            boolean isAutoredirectEnabled = (autoredirectEnabled != null) && autoredirectEnabled.equals("true");
                            mVastAd.setAutoRedirectEnabled(isAutoredirectEnabled);
                            break;
                        case "adtitle":
                            String adTitleEnabled = currentTag.getAttribute("enabled");
                            boolean isAdTitleEnabled = (adTitleEnabled != null) && adTitleEnabled.equals("true");
                            mVastAd.setAdTitleEnabled(isAdTitleEnabled);
                            break;
                        case "linktext":
                            String linkText = currentTag.getTextContent();
                            if (linkText != null) {
                                // The link text is URL-decoded as UTF-8, so "Learn%20more" becomes
                                // "Learn more", and URLDecoder also turns '+' into a space.
                                mVastAd.setLinkText(URLDecoder.decode(linkText, "UTF-8"));
                            }
                            break;
                    }
                } catch (Exception e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                }
            }

            NodeList resource = apvExtension.getElementsByTagName("Resource");
            for (int i = 0; i < resource.getLength(); i++) { // loop Resource tags
                try {
                    Element currentTag = ((Element) resource.item(i));
                    switch (currentTag.getAttribute("type")) {
                        case "end_credit_image":
                            // Both resource values are stored as raw strings and are not checked
                            // as URLs here.
                            mVastAd.setEndCreditImageUrl(currentTag.getTextContent());
                            break;
                        case "digest":
                            mVastAd.setDigestMediaFileNetworkUrl(currentTag.getTextContent());
                            break;
                    }
                } catch (Exception e) {
                    Log.e(ErrorCode.UNSPECIFIED, e);
                }
            }
        }
    }

    /**
     * Unlike the other collectors, the first malformed impression URL throws to the caller and
     * fails the whole load, while URLs already added stay in the list.
     */
    private void setImpressions(Document dom) throws MalformedURLException {
        NodeList impressionNodes = dom.getElementsByTagName("Impression");
        for (int i = 0; i < impressionNodes.getLength(); i++) {
            Node currNode = impressionNodes.item(i);
            mVastAd.getImpressions().add(new URL(currNode.getTextContent()));
        }
    }

    /**
     * Click trackers go into one flat list. Tracking URLs are grouped by their event attribute,
     * and a list is created the first time an event is seen.
     */
    private void setTrackers(Document dom) {
        NodeList clickNodes = dom.getElementsByTagName("ClickTracking");
        for (int i = 0; i < clickNodes.getLength(); i++) {
            Node currNode = clickNodes.item(i);
            try {
                URL url = new URL(currNode.getTextContent());
                mVastAd.getClickTrackings().add(url);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }

        NodeList trackNodes = dom.getElementsByTagName("Tracking");
        for (int i = 0; i < trackNodes.getLength(); ++i) {
            Element currNode = (Element) trackNodes.item(i);
            String event = currNode.getAttribute("event");

            ArrayList<URL> trackerList = mVastAd.getTrackingEvents().get(event);
            // The list is created before the URL is parsed, so an event whose only URL is
            // malformed still maps to an empty list.
            if (trackerList == null) {
                trackerList = new ArrayList<>();
                mVastAd.getTrackingEvents().put(event, trackerList);
            }
            try {
                URL trackUrl = new URL(currNode.getTextContent());
                trackerList.add(trackUrl);
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }

    /**
     * Does nothing if no request has been started yet.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel(true);
        }
    }

    /**
     * Returns null once onCancelled has run.
     */
    public VastAd getVastAd() {
        return mVastAd;
    }

    /**
     * mRequestedUrls is never cleared, so loading a URL that this instance has already requested
     * fails at once with SERVER_ERROR.
     */
    public void load(URL url) {
        requestHandler(url);
    }

    @Override
    public void onCancelled() {
        // Drops the in-flight request and the partial results.
        mRequest = null;
        mVastAd = null;
        mPlacementInfo = null;
    }

    @Override
    public void onPostExecute(Map<String, List<String>> headers, String data) {
        // A missing header map or body is treated as a failed server reply.
        if (headers == null || data == null) {
            Log.e(ErrorCode.SERVER_ERROR);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
            return;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Disallowing DOCTYPE declarations stops the parser from processing entity
                // definitions, which blocks external entities and entity expansion. A parser that
                // lacks this feature still parses, just without the restriction.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parser does not support this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(data.getBytes("utf-8")));
            // set values from header
            parseHeader(headers);
            // Headers are applied only after the XML has parsed, so a malformed body leaves the
            // placement info unchanged. Headers from a later wrapper hop overwrite values set by
            // earlier ones.
            loadWrapperAdIfNeeded(doc);
        } catch (Exception ex) {
            // Covers any failure from parsing, the header steps or the wrapper hop, and reports it
            // as SERVER_ERROR.
            Log.e(ErrorCode.SERVER_ERROR, ex);
            mListener.failedToLoadVastAd(ErrorCode.SERVER_ERROR);
        }
    }
}
