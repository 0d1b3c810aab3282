/*
 * Builds the API endpoint urls from a base url that a system property can override. It also reads
 * web player strings and region flags from data held by the application object. The web player
 * texts come from the radio config's WebPlayer object, so getString returns null until that config
 * has loaded, when the block is absent, or when a key is missing.
 */
package app.integrations;

import android.net.Uri;

import com.iubenda.iab.IubendaCMP;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import org.json.JSONObject;

public class Localization {

    public static final String BASE_URL_PROPERTY = "radio.api.base";
    public static final String DEFAULT_BASE_URL = "https://api.platform.example";

    public static String getBaseUrl() {
        // When the property is set, it replaces the default base for every url built below.
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public static String getRadioUrl(String appId) {
        // Values go through Uri.encode so that spaces or & in them cannot break the query. For
        // example, a b becomes a%20b.
        return getBaseUrl() + "/radio/config?id=" + Uri.encode(appId);
    }

    public static String getWasKeyUrl() {
        return getBaseUrl() + "/radio/waskey";
    }

    public static String getMaxMindUrl() {
        return getBaseUrl() + "/radio/maxmind";
    }

    public static String buildSongInfoUrl(String artist, String title, String songInfoKey) {
        return getBaseUrl() + "/radio/songinfo?artist=" + Uri.encode(artist) + "&title=" + Uri.encode(title) + "&key=" + Uri.encode(songInfoKey);
    }

    // web player settings: Info.Extra.WebPlayer {audio_live, audio_on_demand, video_on_demand}
    private static JSONObject getWebPlayer() {
        if (RadioTelveniaApplication.getRadioResult() == null) {
            return null;
        }
        return RadioTelveniaApplication.getRadioResult().info.getExtra().optJSONObject("WebPlayer");
    }

    public static boolean isEnabled() {
        return getWebPlayer() != null;
    }

    public static String getString(String key) {
        JSONObject webPlayer = getWebPlayer();
        // A missing key gives null, not an empty string, because null is passed as the fallback.
        return webPlayer == null ? null : webPlayer.optString(key, null);
    }

    // ads and banners may load once the user has answered the consent dialog with a consent
    public static boolean isConsentGiven() {
        return IubendaCMP.isConsentGiven();
    }

    public static boolean isEuRegion() {
        JSONObject maxMindData = RadioTelveniaApplication.getMaxMindData();
        // Returns true only when the stored data has a country object whose is_in_european_union
        // is true. Missing data counts as outside the EU.
        return maxMindData != null && maxMindData.optJSONObject("country") != null && maxMindData.optJSONObject("country").optBoolean("is_in_european_union");
    }
}
