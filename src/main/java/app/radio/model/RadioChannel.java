/*
 * Describes one app channel's configuration: its id, theme, name, URLs, banner timeout, service
 * ids, hashtag and list of views. RadioChannelBuilder.fromJson reads these from capitalised JSON
 * keys, parsing the "Views" array first through parseViews and RadioView.ViewBuilder, then
 * building the channel. The channel keeps its own copy of the view list and is identified by
 * mobileAppChannelId alone.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioChannel implements Serializable {

    private static final String logTag = RadioChannel.class.getSimpleName();
    public final String mobileAppChannelId;
    public final String mobileAppThemeId;
    public final String name;
    public final String homeUrl;
    public final String bannersUrl;
    /**
     * Kept as the JSON text, not converted to a number.
     */
    public final String bannerTimeout;
    public final String googleCastAppId;
    public final String googleAdId;
    public final String oneSignalAppId;
    public final String hashtag;
    /**
     * Filled by copying the constructor argument; getViews returns copies, so this list is not
     * changed after construction.
     */
    private final ArrayList<RadioView> views;
    private String cachedString;

    /**
     * A null view list gives an empty one, so getViews never has to handle null.
     */
    public RadioChannel(String _mobileAppChannelId, String _mobileAppThemeId, String _name, String _homeUrl,
                        String _bannersUrl, String _bannerTimeout, String _googleCastAppId, String _googleAdId,
                        String _oneSignalAppId, String _hashtag, ArrayList<RadioView> _views) {
        this.mobileAppChannelId = _mobileAppChannelId;
        this.mobileAppThemeId = _mobileAppThemeId;
        this.name = _name;
        this.homeUrl = _homeUrl;
        this.bannersUrl = _bannersUrl;
        this.bannerTimeout = _bannerTimeout;
        this.googleCastAppId = _googleCastAppId;
        this.googleAdId = _googleAdId;
        this.oneSignalAppId = _oneSignalAppId;
        this.hashtag = _hashtag;
        this.views = new ArrayList<>();
        if (_views != null) {
            this.views.addAll(_views);
        }
    }

    /**
     * Builds views in array order and leaves out any entry for which
     * RadioView.ViewBuilder.fromJson returns null; a non-object element throws JSONException and
     * stops parsing.
     */
    public static ArrayList<RadioView> parseViews(JSONArray viewArray) throws JSONException {
        ArrayList<RadioView> views = new ArrayList<>();
        for (int i = 0; i < viewArray.length(); i++) {
            RadioView.ViewBuilder b = RadioView.ViewBuilder.fromJson(viewArray.getJSONObject(i));
            if (b != null) {
                RadioView view = b.build();
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Returns a new list with the same RadioView objects, so changing the list leaves the channel
     * untouched.
     */
    public ArrayList<RadioView> getViews() {
        return new ArrayList<>(views);
    }

    /**
     * Identity is the channel id alone: two channels with the same id are equal even if their
     * names, URLs or views differ, and hashCode uses the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RadioChannel that = (RadioChannel) obj;
        return mobileAppChannelId.equals(that.mobileAppChannelId);
    }

    @Override
    public int hashCode() {
        return mobileAppChannelId.hashCode();
    }

    /**
     * Cached after the first call; it includes each view's own toString output.
     */
    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = "RadioChannel{" +
                    "mobileAppChannelId='" + mobileAppChannelId + '\'' +
                    ", mobileAppThemeId='" + mobileAppThemeId + '\'' +
                    ", name='" + name + '\'' +
                    ", homeUrl='" + homeUrl + '\'' +
                    ", bannersUrl='" + bannersUrl + '\'' +
                    ", bannerTimeout='" + bannerTimeout + '\'' +
                    ", googleCastAppId='" + googleCastAppId + '\'' +
                    ", googleAdId='" + googleAdId + '\'' +
                    ", oneSignalAppId='" + oneSignalAppId + '\'' +
                    ", hashtag='" + hashtag + '\'' +
                    ", radioViewList=" + views +
                    '}';
        }
        return cachedString;
    }

    /**
     * The themeId field feeds the channel's mobileAppThemeId, and fields never set stay null.
     */
    public static class RadioChannelBuilder {

        private String mobileAppChannelId;
        private String themeId;
        private String name;
        private String homeUrl;
        private String bannersUrl;
        private String bannerTimeout;
        private String googleCastAppId;
        private String googleAdId;
        private String oneSignalAppId;
        private String hashtag;
        private ArrayList<RadioView> views;

        RadioChannelBuilder(String mobileAppChannelId) {
            this.mobileAppChannelId = mobileAppChannelId;
        }

        public static RadioChannelBuilder create(String mobileAppChannelId) {
            return new RadioChannelBuilder(mobileAppChannelId);
        }

        /**
         * The "Views" array and "MobileAppChannelId" are required and throw JSONException when
         * absent, while every other key falls back to "" through optString. Views are parsed
         * before the id is read, so a bad view array fails first. The JSON key GoogleAdUnitId
         * fills googleAdId.
         */
        public static RadioChannelBuilder fromJson(JSONObject jsonObject) throws JSONException {
            ArrayList<RadioView> views = RadioChannel.parseViews(jsonObject.getJSONArray("Views"));
            return RadioChannelBuilder.create(jsonObject.getString("MobileAppChannelId"))
                    .setThemeId(jsonObject.optString("MobileAppThemeId"))
                    .setName(jsonObject.optString("Name"))
                    .setHomeUrl(jsonObject.optString("HomeUrl"))
                    .setBannersUrl(jsonObject.optString("BannersUrl"))
                    .setBannerTimeout(jsonObject.optString("BannerTimeout"))
                    .setGoogleCastAppId(jsonObject.optString("GoogleCastAppId"))
                    .setGoogleAdId(jsonObject.optString("GoogleAdUnitId"))
                    .setOneSignalAppId(jsonObject.optString("OneSignalAppId"))
                    .setHashtag(jsonObject.optString("HashTag"))
                    .setViews(views);
        }

        public RadioChannelBuilder setBannerTimeout(String bannerTimeout) {
            this.bannerTimeout = bannerTimeout;
            return this;
        }

        public RadioChannelBuilder setBannersUrl(String bannersUrl) {
            this.bannersUrl = bannersUrl;
            return this;
        }

        public RadioChannelBuilder setGoogleAdId(String googleAdId) {
            this.googleAdId = googleAdId;
            return this;
        }

        public RadioChannelBuilder setGoogleCastAppId(String googleCastAppId) {
            this.googleCastAppId = googleCastAppId;
            return this;
        }

        public RadioChannelBuilder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public RadioChannelBuilder setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
            return this;
        }

        public RadioChannelBuilder setThemeId(String themeId) {
            this.themeId = themeId;
            return this;
        }

        public RadioChannelBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public RadioChannelBuilder setOneSignalAppId(String oneSignalAppId) {
            this.oneSignalAppId = oneSignalAppId;
            return this;
        }

        public RadioChannelBuilder setViews(ArrayList<RadioView> views) {
            this.views = views;
            return this;
        }

        /**
         * Arguments follow the constructor's positional order, with themeId in the theme slot.
         */
        public RadioChannel build() {
            return new RadioChannel(
                    mobileAppChannelId,
                    themeId,
                    name,
                    homeUrl,
                    bannersUrl,
                    bannerTimeout,
                    googleCastAppId,
                    googleAdId,
                    oneSignalAppId,
                    hashtag,
                    views
            );
        }
    }
}
