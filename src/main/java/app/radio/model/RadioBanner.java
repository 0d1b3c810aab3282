/*
 * Models a rotating banner with an image, a link and a display timer, parsed from JSON lists.
 * parseHomeBanners reads the "home" array and parseItemBanners reads the "items" array, each found
 * at the top level or under "result", and each entry becomes a banner through
 * RadioBannerBuilder.fromJson. Entries that lack image_url or link, or that have an empty image
 * URL, are dropped rather than failing the whole list.
 */
package app.radio.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioBanner implements Serializable {

    private static final String logTag = RadioBanner.class.getSimpleName();
    public final String imageUrl;
    public final String link;
    public final String googleAdUnitId;
    /**
     * Comes from optInt, so it is 0 when the JSON has no usable timer value.
     */
    public final Integer timer;
    private String cachedString;

    public RadioBanner(String _imageUrl, String _link, String _googleAdUnitId, Integer _timer) {
        this.imageUrl = _imageUrl;
        this.link = _link;
        this.googleAdUnitId = _googleAdUnitId;
        this.timer = _timer;
    }

    /**
     * Returns an empty list when no "home" array is found at either level; a non-object array
     * element still throws JSONException from getJSONObject.
     */
    public static ArrayList<RadioBanner> parseHomeBanners(JSONObject jsonObject) throws JSONException {
        JSONArray mainArray;
        if (jsonObject.optJSONArray("home") != null) {
            mainArray = jsonObject.optJSONArray("home");
        } else if (jsonObject.optJSONObject("result") != null) {
            JSONObject result = jsonObject.optJSONObject("result");
            mainArray = result.optJSONArray("home");
        } else {
            mainArray = null;
        }
        ArrayList<RadioBanner> banners = new ArrayList<>();
        if (mainArray != null) {
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject obj = mainArray.getJSONObject(i);
                RadioBannerBuilder b = RadioBannerBuilder.fromJson(obj);
                // A null builder means a required field could not be read; entries with an empty
                // image URL are skipped as well.
                if (b == null || b.imageUrl.equals("")) {
                    continue;
                }
                RadioBanner banner = b.build();
                banners.add(banner);
            }
        }
        return banners;
    }

    /**
     * Same rules as parseHomeBanners, but reads the "items" array.
     */
    public static ArrayList<RadioBanner> parseItemBanners(JSONObject jsonObject) throws JSONException {
        JSONArray mainArray;
        if (jsonObject.optJSONArray("items") != null) {
            mainArray = jsonObject.optJSONArray("items");
        } else if (jsonObject.optJSONObject("result") != null) {
            JSONObject result = jsonObject.optJSONObject("result");
            mainArray = result.optJSONArray("items");
        } else {
            mainArray = null;
        }
        ArrayList<RadioBanner> banners = new ArrayList<>();
        if (mainArray != null) {
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject obj = mainArray.getJSONObject(i);
                RadioBannerBuilder b = RadioBannerBuilder.fromJson(obj);
                if (b == null || b.imageUrl.equals("")) {
                    continue;
                }
                RadioBanner banner = b.build();
                banners.add(banner);
            }
        }
        return banners;
    }

    /**
     * Banners are equal when image URL and link match; timer and ad unit id are ignored, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RadioBanner that = (RadioBanner) obj;
        if (!Objects.equals(imageUrl, that.imageUrl)) {
            return false;
        }
        return Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imageUrl, link);
    }

    @Override
    public String toString() {
        // Built on the first call and cached for every later call.
        if (cachedString == null) {
            cachedString = "RadioBanner{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", link='" + link + '\'' +
                    ", googleAdUnitId='" + googleAdUnitId + '\'' +
                    ", timer='" + timer + '\'' +
                    ", toString='" + cachedString + '\'' +
                    '}';
        }
        return cachedString;
    }

    public static class RadioBannerBuilder {

        private String imageUrl;
        private String link;
        private String googleAdUnitId;
        private Integer timer;

        RadioBannerBuilder(String imageUrl, String link) {
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public static RadioBannerBuilder create(String imageUrl, String link) {
            return new RadioBannerBuilder(imageUrl, link);
        }

        /**
         * Returns null instead of throwing when getString fails for image_url or link, so callers
         * can skip the entry; timer defaults to 0 through optInt.
         */
        public static RadioBannerBuilder fromJson(JSONObject jsonObject) {
            RadioBannerBuilder b;
            try {
                b = RadioBannerBuilder.create(
                        jsonObject.getString("image_url"),
                        jsonObject.getString("link")
                ).setTimer(jsonObject.optInt("timer"));
            } catch (JSONException e) {
                Log.e(logTag, e.toString());
                return null;
            }
            return b;
        }

        public RadioBannerBuilder setTimer(Integer timer) {
            this.timer = timer;
            return this;
        }

        public RadioBanner build() {
            return new RadioBanner(imageUrl, link, googleAdUnitId, timer);
        }
    }
}
