/*
 * Holds one social-network entry (type, link, page id and alias), built from a JSON object by
 * RadioSocial.Builder.fromJson. Type is required, and the setters for the other values map the
 * JSON null text to empty. equals and hashCode look only at type and link.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadioSocial implements Serializable {

    private static final String TAG = RadioSocial.class.getSimpleName();

    public final String type;
    public final String link;
    public final String alias;
    public final String pageId;

    private String toStringCache;

    /**
     * The parameter order is type, link, pageId, alias, which differs from the field order;
     * build() passes the values in this order.
     */
    public RadioSocial(String type, String link, String pageId, String alias) {
        this.type = type;
        this.link = link;
        this.pageId = pageId;
        this.alias = alias;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        RadioSocial that = (RadioSocial) object;
        // Entries with the same type and link are equal even when their page id or alias differ.
        return Objects.equals(type, that.type) && Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, link);
    }

    @Override
    public String toString() {
        if (toStringCache == null) {
            toStringCache = "RadioSocial{" +
                    "type='" + type + '\'' +
                    ", link='" + link + '\'' +
                    ", pageId='" + pageId + '\'' +
                    ", alias='" + alias + '\'' +
                    '}';
        }
        return toStringCache;
    }

    public static class Builder {

        private String type;
        private String link;
        private String pageId;
        private String alias;

        Builder(String socialType) {
            type = socialType;
        }

        public static Builder of(String socialType) {
            return new Builder(socialType);
        }

        public static Builder fromJson(JSONObject json) throws JSONException {
            // getString throws JSONException when Type is missing, while the optString keys yield
            // an empty string instead.
            return of(json.getString("Type"))
                    .setLink(json.optString("Link"))
                    .setPageId(json.optString("PageId"))
                    .setAlias(json.optString("Alias"))
                    ;

        }

        public Builder setAlias(String alias) {
            // The argument must be non-null. The text "null" becomes empty, as in the other two
            // setters.
            this.alias = alias.equals("null") ? "" :alias;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link.equals("null") ? "" : link;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId.equals("null") ? "" :pageId;
            return this;
        }

        public RadioSocial build() {
            return new RadioSocial(type, link, pageId, alias);
        }
    }
}
