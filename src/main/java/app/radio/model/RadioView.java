/*
 * Holds one app view's settings as immutable values read from JSON, together with its social
 * entries, cached social lookups and lazily loaded background and cover bitmaps.
 * ViewBuilder.fromJson reads the keys and normalizes several of them: the text "null" becomes "",
 * spaces in the stream address become %20, and integers become booleans. It parses the Socials
 * array through parseSocials, and build() passes everything by position to the constructor. The
 * social getters scan a copy of the list for the first entry of a given type and remember the
 * result. Identity, for equals and hashCode, is mobileAppViewId alone.
 */
package app.radio.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.BitmapDataObject;

import java.io.Serializable;
import java.util.ArrayList;

import app.integrations.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public fields are final, but the object still has mutable state: the cached social values, the
 * cached toString text and the two bitmap wrappers are filled in on first use.
 */
public final class RadioView implements Serializable {

    private static final String TAG = RadioView.class.getSimpleName();

    /**
     * Identity of the view: equals and hashCode read only this, so it must be non-null. fromJson
     * takes it from the required MobileAppViewId key.
     */
    public final String mobileAppViewId;
    public final String mobileAppThemeId;
    /**
     * Through ViewBuilder, the JSON texts "null" and "0" are both stored as "", so a missing
     * station is tested as an empty string.
     */
    public final String inondaStationId;
    public final String viewType;
    public final String viewTitle;
    /**
     * Set by setStreamUrl, which replaces every space with %20.
     */
    public final String streamUrl;
    public final String iconUrl;
    /**
     * Read through getClaim, which substitutes the application slogan when this is empty.
     */
    public final String claim;
    /**
     * Image addresses are stored unmodified; getRadioBgBitmap and getRadioCoverBitmap treat null,
     * "" and "null" as no image.
     */
    public final String defaultImageUrl;
    public final String defaultCoverImageUrl;
    public final String url;
    public final String layoutType;
    public final String content;
    public final String planningUrl;
    public final String newsScrollerUrl;
    public final String customTags;
    public final String metadataProvider;
    /**
     * Boolean flags come from setters that map 0 to false and anything else to true, so with
     * fromJson a missing key gives false. They are boxed, so a builder that never calls the setter
     * yields null.
     */
    public final Boolean metadataEnabled;
    public final Boolean searchCoverEnabled;
    public final Boolean was;
    public final Boolean hideThumbnail;
    public final Boolean showGrid;
    /**
     * Holds the AdditionalUrl JSON object as text, or null when there was none. org.json's
     * JSONObject is not Serializable, so getAdditionalUrl parses this text back into a fresh
     * object on each call.
     */
    public final String additionalUrl;

    /**
     * Private copy of the social entries. It is never null (empty when none were given) and is
     * read only through getSocials, which hands out another copy.
     */
    private final ArrayList<RadioSocial> radioSocialList;
    /**
     * Cache fields filled by the matching getters. A field stays null when no entry of that type
     * exists, so its getter rescans the list on every call in that case.
     */
    private String twitterHandle;
    private String facebookUrl;
    private String instagramHandle;
    private String tiktokHandle;
    private String youtubeHandle;
    /**
     * facebookHandle caches the Facebook entry's pageId through getFacebookPageId, while
     * facebookUrl caches that entry's link through getFacebookHandle.
     */
    private String facebookHandle;
    private String cachedString;

    /**
     * Bitmap wrappers filled by getRadioBgBitmap and getRadioCoverBitmap, held as BitmapDataObject
     * because android.graphics.Bitmap is not Serializable.
     */
    private BitmapDataObject radioBgBitmap;
    private BitmapDataObject radioCoverBitmap;

    /**
     * Arguments are positional and mostly Strings or Booleans, so ViewBuilder.build must keep this
     * order exactly; dynamicSearchCoverEnabled lands in searchCoverEnabled.
     */
    public RadioView(String viewId, String themeId, String inondaId, String viewType, String viewTitle, String streamUrl, String iconUrl, String claim, String defaultImageUrl, String defaultCoverImageUrl, String url, String layoutType, String content, String planningUrl, String newsScrollerUrl, String customTags, String metadataProvider, Boolean metadataEnabled, Boolean dynamicSearchCoverEnabled, Boolean was, Boolean hideThumbnail, Boolean showGrid, JSONObject additionalUrl, ArrayList<RadioSocial> socialList) {
        this.mobileAppViewId = viewId;
        this.mobileAppThemeId = themeId;
        this.inondaStationId = inondaId;
        this.viewType = viewType;
        this.viewTitle = viewTitle;
        this.streamUrl = streamUrl;
        this.iconUrl = iconUrl;
        this.claim = claim;
        this.defaultImageUrl = defaultImageUrl;
        this.defaultCoverImageUrl = defaultCoverImageUrl;
        this.url = url;
        this.layoutType = layoutType;
        this.content = content;
        this.planningUrl = planningUrl;
        this.newsScrollerUrl = newsScrollerUrl;
        this.customTags = customTags;
        this.metadataProvider = metadataProvider;
        this.metadataEnabled = metadataEnabled;
        this.searchCoverEnabled = dynamicSearchCoverEnabled;
        this.was = was;
        this.hideThumbnail = hideThumbnail;
        this.showGrid = showGrid;
        // With a null additionalUrl the field stays null, and getAdditionalUrl then returns null.
        this.additionalUrl = additionalUrl==null ? null : additionalUrl.toString();

        // A new list is created and filled, so later changes to the caller's list never reach this
        // view; a null socialList leaves it empty.
        this.radioSocialList = new ArrayList<RadioSocial>();

        if (socialList != null) {
            radioSocialList.addAll(socialList);
        }
    }

    /**
     * Builds one RadioSocial per array element through RadioSocial.Builder, keeping array order.
     * An empty array yields an empty list. An element that is not a JSON object makes
     * getJSONObject throw JSONException, so one bad element fails the whole parse.
     */
    public static ArrayList<RadioSocial> parseSocials(JSONArray socials) throws JSONException {
        ArrayList<RadioSocial> arrSocials = new ArrayList<RadioSocial>();

        for (int i = 0; i < socials.length(); i++) {
            RadioSocial radioSocial = RadioSocial.Builder.fromJson(socials.getJSONObject(i)).build();

            arrSocials.add(radioSocial);
        }

        return arrSocials;
    }

    /**
     * Returns the claim, or the slogan from the application's radio result when the claim is
     * empty. setClaim turns "null" into "", so a JSON null claim also falls back. A null claim,
     * which occurs only when setClaim was never called, throws NullPointerException here.
     */
    public String getClaim() {
        Log.d(TAG,"getRadioClaim " + claim);
        if (claim.equals("")) {
            return RadioTelveniaApplication.getRadioResult().getSlogan();
        } else {
            return claim;
        }
    }

    /**
     * Returns the link of the first social entry typed "instagram" or "instragram" and caches it.
     * The comparison is exact and case-sensitive, so "Instagram" does not match. Returns null when
     * no entry matches.
     */
    public String getInstagramHandle() {

        if (null == instagramHandle) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("instagram") || social.type.equals("instragram")) {
                    instagramHandle = social.link;
                    break;
                }
            }
        }

        return instagramHandle;
    }

    /**
     * Returns the link of the first entry typed "facebook" and caches it in facebookUrl; the page
     * id of that same entry comes from getFacebookPageId.
     */
    public String getFacebookHandle() {
        if (null == facebookUrl) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("facebook")) {
                    facebookUrl = social.link;
                    break;
                }
            }
        }

        return facebookUrl;
    }

    /**
     * Returns the pageId of the first "facebook" entry, cached in facebookHandle. If that pageId
     * is null, the cache stays null and the next call scans again.
     */
    public String getFacebookPageId() {
        if (null == facebookHandle) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("facebook")) {
                    facebookHandle = social.pageId;
                    break;
                }
            }
        }

        return facebookHandle;
    }

    /**
     * Reparses the stored text on each call, so the caller gets a new JSONObject it may change
     * freely. A parse failure is logged and turns into null, the same result as having no
     * additional URL.
     */
    public JSONObject getAdditionalUrl() {

        if (additionalUrl != null) {
            try {
                return new JSONObject(additionalUrl);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        return null;
    }

    /**
     * Uses the same first-match-and-cache lookup as the other social getters, for type "tiktok".
     */
    public String getTiktokHandle() {
        if (null == tiktokHandle) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("tiktok")) {
                    tiktokHandle = social.link;
                    break;
                }
            }
        }

        return tiktokHandle;
    }

    /**
     * Uses the same first-match-and-cache lookup, for type "twitter"; returns null when no such
     * entry exists.
     */
    public String getTwitterHandle() {
        if (null == twitterHandle) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("twitter")) {
                    twitterHandle = social.link;
                    break;
                }
            }
        }

        return twitterHandle;
    }

    /**
     * Uses the same first-match-and-cache lookup, for type "youtube".
     */
    public String getYoutubeHandle() {
        if (null == youtubeHandle) {

            for (RadioSocial social : getSocials()) {
                if (social.type.equals("youtube")) {
                    youtubeHandle = social.link;
                    break;
                }
            }
        }

        return youtubeHandle;
    }

    /**
     * Loads the background image from defaultImageUrl on the first call, through
     * AppUtils.getBitmapFromUrl on the calling thread, and reuses the wrapper afterwards. null, ""
     * and "null" mean no image: nothing is fetched and null is returned.
     */
    public Bitmap getRadioBgBitmap() {
        if (null == radioBgBitmap) {
            if (defaultImageUrl != null && !defaultImageUrl.equals("null") && !defaultImageUrl.equals("")) {
                radioBgBitmap = new BitmapDataObject(AppUtils.getBitmapFromUrl(defaultImageUrl));
            }
        }

        Bitmap bmp = null;
        if (radioBgBitmap != null) {
            bmp = radioBgBitmap.getBitmap();
        }
        return bmp;
    }

    /**
     * Uses the same lazy load as getRadioBgBitmap, reading defaultCoverImageUrl and caching in
     * radioCoverBitmap.
     */
    public Bitmap getRadioCoverBitmap() {
        if (null == radioCoverBitmap) {
            if (defaultCoverImageUrl != null && !defaultCoverImageUrl.equals("null") && !defaultCoverImageUrl.equals("")) {
                radioCoverBitmap = new BitmapDataObject(AppUtils.getBitmapFromUrl(defaultCoverImageUrl));
            }
        }

        Bitmap bmp = null;
        if (radioCoverBitmap != null) {
            bmp = radioCoverBitmap.getBitmap();
        }
        return bmp;
    }

    /**
     * Equal when the other object is a RadioView with the same mobileAppViewId; titles, URLs and
     * socials are ignored.
     */
    public boolean equals(Object o) {
        return this == o
                || o != null
                && RadioView.class == o.getClass()
                && this.mobileAppViewId.equals(((RadioView) o).mobileAppViewId);
    }

    /**
     * Hashes only the id to match equals; a null id throws NullPointerException.
     */
    public int hashCode() {
        return this.mobileAppViewId.hashCode();
    }

    /**
     * Returns a new list on each call, so callers may add or remove entries without changing the
     * view; the RadioSocial elements themselves are shared.
     */
    public ArrayList<RadioSocial> getSocials() {
        ArrayList<RadioSocial> clone = new ArrayList<RadioSocial>();
        clone.addAll(radioSocialList);

        return clone;
    }

    /**
     * Collects raw JSON values and normalizes some as they are set. Several setters call equals or
     * replaceAll on their argument, so they need a non-null value, which optString always
     * supplies.
     */
    public static class ViewBuilder {
        private String mobileAppViewId;
        private String mobileAppThemeId;
        private String inondaStationId;
        private String viewType;
        private String viewTitle;
        private String streamUrl;
        private String iconUrl;
        private String claim;
        private String defaultImageUrl;
        private String defaultCoverImageUrl;
        private String url;
        private String layoutType;
        private String content;
        private String planningUrl;
        private String newsScrollerUrl;
        private String customTags;
        private String metadataProvider;
        private Boolean metadataEnabled;
        private Boolean searchCoverEnabled;
        private Boolean was;
        private Boolean hideThumbnail;
        private Boolean showGrid;
        private JSONObject additionalUrl;

        private ArrayList<RadioSocial> socials;

        /**
         * Package-private constructor; the view id is fixed here and has no setter.
         */
        ViewBuilder(String mobileAppViewId) {
            this.mobileAppViewId = mobileAppViewId;
        }

        public static ViewBuilder of(String mobileAppViewId) {
            return new ViewBuilder(mobileAppViewId);
        }

        /**
         * MobileAppViewId is required, and getString throws JSONException when it is absent. Other
         * keys are optional: optString gives "" and optInt gives 0. AdditionalUrl is null unless
         * the key holds a JSON object.
         */
        public static ViewBuilder fromJson(JSONObject j) throws JSONException {
            ViewBuilder vb = of(j.getString("MobileAppViewId"))
                    .setMobileAppThemeId(j.optString("MobileAppThemeId"))
                    .setInondaStationId(j.optString("InondaStationId"))
                    .setViewType(j.optString("ViewType"))
                    .setViewTitle(j.optString("ViewTitle"))
                    .setStreamUrl(j.optString("StreamUrl"))
                    .setIconUrl(j.optString("IconUrl"))
                    .setClaim(j.optString("Claim"))
                    .setDefaultImageUrl(j.optString("DefaultImageUrl"))
                    .setDefaultCoverImageUrl(j.optString("DefaultCoverImageUrl"))
                    .setUrl(j.optString("Url"))
                    .setLayoutType(j.optString("LayoutType"))
                    .setContent(j.optString("Content"))
                    .setPlanningUrl(j.optString("PlanningUrl"))
                    .setNewsScrollerUrl(j.optString("NewsScrollerUrl"))
                    .setCustomTags(j.optString("CustomTags"))
                    .setMetadataProvider(j.optString("MetadataProvider"))
                    .setMetadataEnabled(j.optInt("MetadataEnabled"))
                    .setSearchCoverEnabled(j.optInt("SearchCoverEnabled"))
                    .setWas(j.optInt("Was"))
                    .setHideThumbnail(j.optInt("HideThumbnail"))
                    .setShowGrid(j.optInt("ShowGrid"))
                    .setAdditionalUrl(j.optJSONObject("AdditionalUrl"))
                    ;

            // Socials is optional. When it is absent or not an array, optJSONArray returns null,
            // setSocials is skipped and the built view gets an empty social list.
            JSONArray socials = j.optJSONArray("Socials");
            if (null != socials) {
                vb.setSocials(parseSocials(socials));
            }

            return vb;
        }

        /**
         * Creates a new RadioView from the current builder values on each call. The constructor
         * copies the socials list, so reusing the builder after build() does not affect views
         * already built.
         */
        public RadioView build() {
            return new RadioView(
                    mobileAppViewId,
                    mobileAppThemeId,
                    inondaStationId,
                    viewType,
                    viewTitle,
                    streamUrl,
                    iconUrl,
                    claim,
                    defaultImageUrl,
                    defaultCoverImageUrl,
                    url,
                    layoutType,
                    content,
                    planningUrl,
                    newsScrollerUrl,
                    customTags,
                    metadataProvider,
                    metadataEnabled,
                    searchCoverEnabled,
                    was,
                    hideThumbnail,
                    showGrid,
                    additionalUrl,
                    socials
            );
        }

        public ViewBuilder setMobileAppThemeId(String value) {
            mobileAppThemeId = value;
            return this;
        }

        /**
         * Maps the texts "null" and "0" to "": for example "0" becomes "", while "1234" stays
         * "1234". A null argument throws NullPointerException.
         */
        public ViewBuilder setInondaStationId(String value) {

            if (value.equals("null") || value.equals("0")) {
                value = "";
            }

            inondaStationId = value;
            return this;
        }

        public ViewBuilder setViewType(String value) {
            viewType = value;
            return this;
        }

        public ViewBuilder setViewTitle(String value) {
            viewTitle = value;
            return this;
        }

        public ViewBuilder setStreamUrl(String value) {

            value = value.replaceAll(" ", "%20");

            streamUrl = value;
            return this;
        }

        /**
         * Turns the text "null" into "" and keeps any other value as it is; the claim, layout,
         * news scroller and metadata provider setters do the same.
         */
        public ViewBuilder setIconUrl(String value) {

            if (value.equals("null")) {
                value = "";
            }

            iconUrl = value;
            return this;
        }

        public ViewBuilder setClaim(String value) {

            if (value.equals("null")) {
                value = "";
            }

            claim = value;
            return this;
        }

        /**
         * Stored as given; the "null" and "" checks happen later, in getRadioBgBitmap.
         */
        public ViewBuilder setDefaultImageUrl(String value) {
            defaultImageUrl = value;
            return this;
        }

        public ViewBuilder setDefaultCoverImageUrl(String value) {
            defaultCoverImageUrl = value;
            return this;
        }

        public ViewBuilder setUrl(String value) {
            url = value;
            return this;
        }

        public ViewBuilder setLayoutType(String value) {

            if (value.equals("null")) {
                value = "";
            }

            layoutType = value;
            return this;
        }

        public ViewBuilder setContent(String value) {
            content = value;
            return this;
        }

        public ViewBuilder setPlanningUrl(String value) {
            planningUrl = value;
            return this;
        }

        public ViewBuilder setNewsScrollerUrl(String value) {

            if (value.equals("null")) {
                value = "";
            }

            newsScrollerUrl = value;
            return this;
        }

        public ViewBuilder setCustomTags(String value) {
            customTags = value;
            return this;
        }

        public ViewBuilder setMetadataProvider(String value) {

            if (value.equals("null")) {
                value = "";
            }

            metadataProvider = value;
            return this;
        }

        /**
         * 0 maps to false and any other value to true, so 2 gives true; the log line shows the raw
         * integer.
         */
        public ViewBuilder setMetadataEnabled(int metaDataEnabled) {
            this.metadataEnabled = metaDataEnabled == 0 ? false : true;
            Log.d(TAG,"addMetadataEnabled " + metaDataEnabled);
            return this;
        }

        /**
         * Same mapping as setMetadataEnabled, but the log line shows the resulting Boolean rather
         * than the raw integer.
         */
        public ViewBuilder setSearchCoverEnabled(int searchCoverEnabled) {
            this.searchCoverEnabled = searchCoverEnabled == 0 ? false : true;
            Log.d(TAG,"addSearchCoverEnabled " + this.searchCoverEnabled);
            return this;
        }

        public ViewBuilder setWas(int was) {
            this.was = was == 0 ? false : true;
            return this;
        }

        public ViewBuilder setHideThumbnail(int hideThumbnail) {
            this.hideThumbnail = hideThumbnail == 0 ? false : true;
            return this;
        }

        public ViewBuilder setShowGrid(int showGrid) {
            this.showGrid = showGrid == 0 ? false : true;
            return this;
        }

        public ViewBuilder setAdditionalUrl(JSONObject addUrl) {
            additionalUrl = addUrl;
            return this;
        }

        /**
         * Stores the caller's list reference, and null is allowed; the RadioView constructor
         * copies the list when build() runs.
         */
        public ViewBuilder setSocials(ArrayList<RadioSocial> socials) {
            this.socials = socials;
            return this;
        }

    }

    /**
     * Builds the description on the first call and returns that same text afterwards. The social
     * list prints through ArrayList.toString, which calls each RadioSocial's toString.
     */
    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = "RadioView{" +
                    "mobileAppViewId='" + mobileAppViewId + '\'' +
                    ", mobileAppThemeId='" + mobileAppThemeId + '\'' +
                    ", inondaStationId='" + inondaStationId + '\'' +
                    ", viewType='" + viewType + '\'' +
                    ", viewTitle='" + viewTitle + '\'' +
                    ", streamUrl='" + streamUrl + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", claim='" + claim + '\'' +
                    ", defaultImageUrl='" + defaultImageUrl + '\'' +
                    ", defaultCoverImageUrl='" + defaultCoverImageUrl + '\'' +
                    ", url='" + url + '\'' +
                    ", layoutType='" + layoutType + '\'' +
                    ", content='" + content + '\'' +
                    ", planningUrl='" + planningUrl + '\'' +
                    ", metadataProvider='" + metadataProvider + '\'' +
                    ", metadataEnabled='" + metadataEnabled + '\'' +
                    ", searchCoverEnabled='" + searchCoverEnabled + '\'' +
                    ", was='" + was + '\'' +
                    ", hideThumbnail='" + hideThumbnail + '\'' +
                    ", showGrid='" + showGrid + '\'' +
                    ", radioSocialList=" + radioSocialList +
                    ", radioBgBitmap=" + radioBgBitmap +
                    ", radioCoverBitmap=" + radioCoverBitmap +
                    ", additionalUrl=" + additionalUrl +
                    '}';
        }

        return cachedString;
    }

}
