/*
 * Holds a video podcast entry with an image, a url and a title, parsed from a JSON array through
 * VideoPodcastBuilder. parseList turns each array element into a builder with fromJson and then
 * builds it. Equality and hashing look only at image and url.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPodcast implements Serializable {
    private static final String TAG = VideoPodcast.class.getSimpleName();

    public final String image;
    public final String url;
    public final String title;

    private String cachedString;

    public VideoPodcast(String image, String url, String title) {
        this.image = image;
        this.url = url;
        this.title = title;
    }

    /**
     * Parses a JSONArray to a ArrayList of VideoPodcast model objects
     */
    public static ArrayList<VideoPodcast> parseList(JSONArray jsonArray) throws JSONException {
        // Requires every element to be an object with "image" and "url"; one bad element throws
        // JSONException and no list is returned.
        ArrayList<VideoPodcast> videoPodcastArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            VideoPodcastBuilder builder = VideoPodcastBuilder.fromJson(jsonObject);
            videoPodcastArrayList.add(builder.build());
        }
        return videoPodcastArrayList;
    }

    /**
     * title is ignored, so two podcasts with the same image and url are equal even if their titles
     * differ; a null field matches only null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        VideoPodcast that = (VideoPodcast) obj;
        if (image != null ? !image.equals(that.image) : that.image != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    /**
     * Combines the same two fields as equals with the usual 31 multiplier, and a null field counts
     * as 0.
     */
    @Override
    public int hashCode() {
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Built once and cached; the fields are final, so the cached text stays correct.
        if (cachedString == null) {
            cachedString = "VideoPodcast{" +
                    "image='" + image + '\'' +
                    ", url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
        return cachedString;
    }

    /**
     * Builder class used to build a VideoPodcast
     */
    public static class VideoPodcastBuilder {
        private String image;
        private String url;
        private String title;

        VideoPodcastBuilder(String image, String url) {
            this.image = image;
            this.url = url;
        }

        public static VideoPodcastBuilder create(String image, String url) {
            return new VideoPodcastBuilder(image, url);
        }

        /**
         * Build a VideoPodcast from a JSONObject
         */
        public static VideoPodcastBuilder fromJson(JSONObject jsonObject) throws JSONException {
            // image and url are required through getString, while title falls back to an empty
            // string when absent.
            return VideoPodcastBuilder.create(
                    jsonObject.getString("image"),
                    jsonObject.getString("url")
            ).setTitle(jsonObject.optString("title"));
        }

        public VideoPodcastBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoPodcast build() {
            return new VideoPodcast(image, url, title);
        }

    }
}
