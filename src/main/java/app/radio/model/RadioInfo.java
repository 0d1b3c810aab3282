/*
 * Holds a station's descriptive record (ids, contact details, URLs and texts) parsed from a JSON
 * object, and it cannot change once built. RadioInfo.Builder.fromJson reads each key, and the
 * setters normalise the raw strings: the JSON null text becomes empty, and comma lists are split
 * into a first and a second entry. build() then hands the values positionally to the constructor.
 * The free-form Extra object is kept as JSON text and reparsed on demand by getExtra. Identity for
 * equals and hashCode rests only on the app id and the last-modified value.
 */
package app.radio.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadioInfo implements Serializable {

    private static final String TAG = RadioInfo.class.getSimpleName();

    public final String mobileAppId;
    public final String masterdataAccountId;
    public final String userId;
    public final String nameOnDevice;
    public final String lang;
    public final String facebookAppId;
    public final String privacyUrl;
    public final String cookieUrl;
    public final String playStoreUrl;
    public final String homeUrl;
    public final String mobilePhoneNumber;
    public final String email;
    public final String description;
    public final String mobilePhone;
    public final String phone;
    public final String slogan;
    public final String lastModified;
    public final String brandType;
    public final String inondaStationId;
    public final String telegram;
    /**
     * The Extra object is held as its JSON text, so every instance field is a String; getExtra
     * turns it back into a JSONObject.
     */
    public final String extra;

    /**
     * Built lazily by toString. Every other field is final, so once this is set it never goes
     * stale.
     */
    private String toStringCache;

    /**
     * Arguments are assigned positionally, so callers such as Builder.build must pass them in
     * exactly this order. extra must not be null, because its toString() is taken here;
     * Builder.setExtra substitutes an empty object for null.
     */
    public RadioInfo(String mobileAppId, String masterdataAccountId, String userId, String nameOnDevice,
                     String lang, String facebookAppId, String privacyUrl, String cookieUrl,
                     String playStoreUrl, String homeUrl, String mobilePhoneNumber, String email, String description,
                     String mobilePhone, String phone, String slogan, String lastModified,
                     String brandType, String inondaStationId, String telegram, JSONObject extra) {
        this.mobileAppId = mobileAppId;
        this.masterdataAccountId = masterdataAccountId;
        this.userId = userId;
        this.nameOnDevice = nameOnDevice;
        this.lang = lang;
        this.facebookAppId = facebookAppId;
        this.privacyUrl = privacyUrl;
        this.cookieUrl = cookieUrl;
        this.playStoreUrl = playStoreUrl;
        this.homeUrl = homeUrl;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.email = email;
        this.description = description;
        this.mobilePhone = mobilePhone;
        this.phone = phone;
        this.slogan = slogan;
        this.lastModified = lastModified;
        this.brandType = brandType;
        this.inondaStationId = inondaStationId;
        this.telegram = telegram;
        this.extra = extra.toString();
    }

    /**
     * Parses the stored text on every call, so each caller gets a fresh object and changes to it
     * never reach this instance. After logging the error, it returns null if the text fails to
     * parse. RadioResult reads its feature flags through this method.
     */
    public JSONObject getExtra() {
        JSONObject extraObject = null;
        try {
            extraObject = new JSONObject(extra);
            Log.d(RadioInfo.TAG, "getExtra " + extra);
        } catch (JSONException e) {
            Log.e(RadioInfo.TAG, e.toString());
        }
        return extraObject;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        RadioInfo that = (RadioInfo) object;
        // Only the app id and the last-modified value count. Two records with the same id and
        // timestamp are equal even if their contacts or URLs differ, and RadioResult.equals
        // inherits this rule through its info comparison.
        return Objects.equals(mobileAppId, that.mobileAppId) && Objects.equals(lastModified, that.lastModified);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the hash contract for maps
        // and sets.
        return Objects.hash(mobileAppId, lastModified);
    }

    @Override
    public String toString() {
        // Built once on first use; concurrent first calls would simply build equal strings.
        if (toStringCache == null) {
            toStringCache = "RadioInfo{" +
                    "mobileAppId='" + mobileAppId + '\'' +
                    ", masterdataAccountId='" + masterdataAccountId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", nameOnDevice='" + nameOnDevice + '\'' +
                    ", lang='" + lang + '\'' +
                    ", facebookAppId='" + facebookAppId + '\'' +
                    ", privacyUrl='" + privacyUrl + '\'' +
                    ", cookieUrl='" + cookieUrl + '\'' +
                    ", playStoreUrl='" + playStoreUrl + '\'' +
                    ", homeUrl='" + homeUrl + '\'' +
                    ", email='" + email + '\'' +
                    ", description='" + description + '\'' +
                    ", mobilePhone='" + mobilePhone + '\'' +
                    ", phone='" + phone + '\'' +
                    ", slogan='" + slogan + '\'' +
                    ", lastModified='" + lastModified + '\'' +
                    ", brandType='" + brandType + '\'' +
                    ", inondaStationId='" + inondaStationId + '\'' +
                    ", telegram='" + telegram + '\'' +
                    '}';
        }
        return toStringCache;
    }

    /**
     * Collects raw strings, normalises them in the setters and produces an immutable RadioInfo in
     * build(). Each setter returns this for chaining.
     */
    public static class Builder {

        private String mobileAppId;
        private String masterdataAccountId;
        private String userId;
        private String nameOnDevice;
        private String lang;
        private String facebookAppId;
        private String privacyUrl;
        private String cookieUrl;
        /**
         * Passed to the constructor's playStoreUrl parameter.
         */
        private String androidStoreUrl;
        private String homeUrl;
        private String mobilePhone;
        private String email;
        private String description;
        private String secondaryMobilePhone;
        private String secondaryHomeUrl;
        private String slogan;
        private String lastModified;
        private String brandType;
        private String inondaStationId;
        private String telegram;
        private JSONObject extra;


        /**
         * Package-private; code outside the package starts from of or fromJson.
         */
        Builder(String mobileAppId) {
            this.mobileAppId = mobileAppId;
        }

        public static Builder of(String mobileAppId) {
            return new Builder(mobileAppId);
        }

        /**
         * MobileAppId is the only required key, because getString throws JSONException when it is
         * absent. For any other missing key optString yields an empty string, and optJSONObject
         * yields null for a missing or non-object Extra. HomeUrl and MobilePhone are each read
         * twice, so one comma list feeds both the primary setter (first entry) and the secondary
         * one (second entry). For example, "a.com,b.com" gives homeUrl "a.com" and
         * secondaryHomeUrl "b.com".
         */
        public static Builder fromJson(JSONObject json) throws JSONException {
            return of(json.getString("MobileAppId"))
                    .setMasterdataAccountId(json.optString("MasterdataAccountId"))
                    .setUserId(json.optString("UserId"))
                    .setNameOnDevice(json.optString("NameOnDevice"))
                    .setLang(json.optString("Lang"))
                    .setFacebookAppId(json.optString("FacebookAppId"))
                    .setPrivacyUrl(json.optString("PrivacyUrl"))
                    .setCookieUrl(json.optString("CookieUrl"))
                    .setAndroidStoreUrl(json.optString("AndroidStoreUrl"))
                    .setHomeUrl(json.optString("HomeUrl"))
                    .setSecondaryHomeUrl(json.optString("HomeUrl"))
                    .setEmail(json.optString("Email"))
                    .setDescription(json.optString("Description"))
                    .setMobilePhone(json.optString("MobilePhone"))
                    .setSecondaryMobilePhone(json.optString("MobilePhone"))
                    .setSlogan(json.optString("Slogan"))
                    .setLastModified(json.optString("LastModified"))
                    .setBrandType(json.optString("BrandType"))
                    .setInondaStationId(json.optString("InondaStationId"))
                    .setTelegram(json.optString("Telegram"))
                    .setExtra(json.optJSONObject("Extra"))
                    ;
        }

        public Builder setBrandType(String brandType) {
            this.brandType = brandType;
            return this;
        }

        public Builder setCookieUrl(String cookieUrl) {
            // The argument must be non-null. The literal text "null", which optString returns for
            // a JSON null, becomes an empty string; the other setters that test for "null" apply
            // the same mapping.
            this.cookieUrl = cookieUrl.equals("null") ? "" : cookieUrl;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email.equals("null") ? "" : email;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            // Substituting an empty object for null gives the constructor's extra.toString() a
            // target, so getExtra returns {} instead of failing.
            this.extra = extra == null ? new JSONObject() : extra;
            return this;
        }

        public Builder setFacebookAppId(String facebookAppId) {
            this.facebookAppId = facebookAppId.equals("null") ? "" : facebookAppId;
            return this;
        }

        public Builder setHomeUrl(String homeUrl) {
            // Maps "null" to empty, trims the whole string and keeps the text before the first
            // comma, so " a.com,b.com " gives "a.com". An empty input stays empty, since splitting
            // "" yields one empty element.
            this.homeUrl = (homeUrl.equals("null") ? "" : homeUrl).trim().split(",")[0];
            return this;
        }

        // Keeps the second comma-separated entry, if there is one
        public Builder setSecondaryHomeUrl(String secondaryHomeUrl) {
            // Only the whole string is trimmed, so "a.com, b.com" yields " b.com" with its leading
            // space. A trailing comma, as in "a.com,", yields "" because split drops trailing
            // empty parts. Entries past the second are ignored, and the "null" test here checks
            // only the second entry.
            this.secondaryHomeUrl = (secondaryHomeUrl.trim().split(",").length > 1
                    && !secondaryHomeUrl.trim().split(",")[1].equals("null"))
                    ? secondaryHomeUrl.trim().split(",")[1] : "";
            return this;
        }

        public Builder setInondaStationId(String inondaStationId) {
            // "0" is treated like a JSON null, so a zero station id is stored as empty.
            this.inondaStationId = inondaStationId.equals("null") || inondaStationId.equals("0") ? "" : inondaStationId;
            return this;
        }

        public Builder setLang(String lang) {
            // Unlike the setters that test for "null", this one and the other plain setters keep
            // the raw value, so "null" text can reach the built record. RadioResult.getSlogan
            // filters it out for the slogan.
            this.lang = lang;
            return this;
        }

        public Builder setLastModified(String lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setMasterdataAccountId(String masterdataAccountId) {
            this.masterdataAccountId = masterdataAccountId.equals("null") ? "" : masterdataAccountId;
            return this;
        }

        public Builder setMobilePhone(String mobilePhone) {
            // Same rule as setHomeUrl: "null" becomes empty, the string is trimmed, and only its
            // first comma-separated entry is kept.
            this.mobilePhone = (mobilePhone.equals("null") ? "" : mobilePhone).trim().split(",")[0];
            return this;
        }

        public Builder setNameOnDevice(String nameOnDevice) {
            this.nameOnDevice = nameOnDevice;
            return this;
        }

        // Keeps the second comma-separated entry, if there is one
        public Builder setSecondaryMobilePhone(String secondaryMobilePhone) {
            // Same splitting rule as setSecondaryHomeUrl, applied to the phone list.
            this.secondaryMobilePhone = (secondaryMobilePhone.trim().split(",").length > 1
                    && !secondaryMobilePhone.trim().split(",")[1].equals("null"))? secondaryMobilePhone.trim().split(",")[1] : "";
            return this;
        }

        public Builder setAndroidStoreUrl(String androidStoreUrl) {
            this.androidStoreUrl = androidStoreUrl;
            return this;
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl.equals("null") ? "" : privacyUrl;
            return this;
        }

        public Builder setSlogan(String slogan) {
            this.slogan = slogan;
            return this;
        }

        public Builder setTelegram(String telegram) {
            this.telegram = telegram.equals("null") ? "" : telegram;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public RadioInfo build() {
            // Arguments follow the constructor's positional order. androidStoreUrl fills
            // playStoreUrl, and the two secondary entries fill the slots that follow homeUrl and
            // mobilePhone. Call setExtra before build (fromJson always does), since the
            // constructor needs a non-null extra.
            return new RadioInfo(mobileAppId, masterdataAccountId, userId, nameOnDevice,
                    lang, facebookAppId, privacyUrl, cookieUrl,
                    androidStoreUrl, homeUrl, secondaryHomeUrl, email, description,
                    mobilePhone, secondaryMobilePhone, slogan, lastModified, brandType, inondaStationId, telegram, extra);
        }
    }
}
