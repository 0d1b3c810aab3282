/*
 * Models a podcast entry parsed from a JSON catalogue and organises entries into a two-level map
 * from main category name to category name to a list of podcasts. parseMainCategoryMap and
 * parseCategoryMap locate the item object, and parsePodcasts turns each array element into a
 * Podcast through PodcastBuilder.fromJson. PodcastIndexComparator then orders the category level
 * by the index of each list's first podcast. findPodcastByQuery searches that map with
 * matchesQuery, trying main category names, then category names, then podcast titles. Instances
 * keep fixed field values apart from a lazily built toString cache, and equality rests on title
 * and media alone.
 */
package app.radio.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.integrations.AppUtils;

/**
 * Value object whose public fields are fixed at construction; PodcastBuilder fills them, turning
 * the "null" placeholder text into empty strings before calling the constructor.
 */
public final class Podcast implements Serializable {

    private static final String logTag = Podcast.class.getSimpleName();
    /**
     * Private copy of the video list: the constructor copies the caller's list in and
     * getVideoPodcasts hands out copies, so outside code cannot change this list.
     */
    private final ArrayList<VideoPodcast> videoPodcasts;
    public final String title;
    public final String subtitle;
    public final String shortDescription;
    public final String description;
    public final String media;
    public final String token;
    public final String link;
    public final String thumbnail;
    public final String image;
    public final String mainCategoryImage;
    public final String categoryImage;
    public final String categoryDescription;
    public final String type;
    public final int index;
    /**
     * Filled by the first toString call and returned unchanged on every later call.
     */
    private String cachedString;
    public final Song sourceSong;
    /**
     * For podcasts parsed from JSON this has the form podcast_id~mainCategory~category~position,
     * which fromJson splits to recover the category name.
     */
    public final String podcastId;
    public final String categoryName;

    /**
     * A null video list yields an empty list rather than a null field, so getVideoPodcasts can
     * always copy it.
     */
    public Podcast(String _title, String _subtitle, String _shortDescription, String _description, String _media,
                   String _podcastId, String _token, String _link, String _thumbnail, String _image, String _categoryName,
                   String _mainCategoryImage, String _categoryImage, String _categoryDescription,
                   String _type, int _index, ArrayList<VideoPodcast> videoPodcast, Song sourceSong) {
        this.title = _title;
        this.subtitle = _subtitle;
        this.shortDescription = _shortDescription;
        this.description = _description;
        this.media = _media;
        this.podcastId = _podcastId;
        this.token = _token;
        this.link = _link;
        this.thumbnail = _thumbnail;
        this.image = _image;
        this.categoryName = _categoryName;
        this.mainCategoryImage = _mainCategoryImage;
        this.categoryImage = _categoryImage;
        this.categoryDescription = _categoryDescription;
        this.type = _type;
        this.index = _index;
        this.videoPodcasts = new ArrayList<>();
        if (videoPodcast != null) {
            this.videoPodcasts.addAll(videoPodcast);
        }
        this.sourceSong = sourceSong;
    }

    /**
     * Searches in three passes and returns the first hit, so a main category match beats a
     * category match, which beats a title match. Iteration follows each map's own order: the outer
     * TreeMap is keyed by main category in natural string order, and category maps made by
     * parseCategoryMap follow PodcastIndexComparator. Returns null when nothing matches or when a
     * lookup throws one of the caught exceptions.
     */
    public static Podcast findPodcastByQuery(TreeMap<String, TreeMap<String, ArrayList<Podcast>>> map,
                                             String query) {
        Log.d(logTag, "getPodcastByQuery 0 query " + query);
        try {
            // match main categories
            for (String mainCategoryKey : map.keySet()) {
                Log.d(logTag, "getPodcastByQuery 1 seriesKey " + mainCategoryKey);
                if (Podcast.matchesQuery(query, mainCategoryKey)) {
                    TreeMap<String, ArrayList<Podcast>> categoryMap = map.get(mainCategoryKey);
                    // A matching main category is skipped when it has no categories or its first
                    // category list is empty, and the search goes on with later main categories
                    // and then the later passes.
                    if (categoryMap.isEmpty() || categoryMap.get(categoryMap.keySet().toArray()[0]).isEmpty()) {
                        continue;
                    }
                    // The hit for a main category is the first podcast of its first category in
                    // map order.
                    Podcast podcast = categoryMap.get(categoryMap.keySet().toArray()[0]).get(0);
                    Log.d(logTag, "getPodcastByQuery 1 podcast " + podcast.title);
                    return podcast;
                }
            }
            // match categories
            for (String mainCategoryKey : map.keySet()) {
                Log.d(logTag, "getPodcastByQuery 2 seriesKey " + mainCategoryKey);
                TreeMap<String, ArrayList<Podcast>> categoryMap = map.get(mainCategoryKey);
                for (String categoryKey : categoryMap.keySet()) {
                    Log.d(logTag, "getPodcastByQuery 2 categoryKey " + categoryKey);
                    // An empty category list is passed over even when its name matches.
                    if (Podcast.matchesQuery(query, categoryKey) && !categoryMap.get(categoryKey).isEmpty()) {
                        Podcast podcast = categoryMap.get(categoryKey).get(0);
                        Log.d(logTag, "getPodcastByQuery 2 podcast " + podcast.title);
                        return podcast;
                    }
                }
            }
            // match podcast titles
            for (String mainCategoryKey : map.keySet()) {
                Log.d(logTag, "getPodcastByQuery 3 seriesKey " + mainCategoryKey);
                TreeMap<String, ArrayList<Podcast>> categoryMap = map.get(mainCategoryKey);
                for (String categoryKey : categoryMap.keySet()) {
                    Log.d(logTag, "getPodcastByQuery 3 categoryKey " + categoryKey);
                    ArrayList<Podcast> podcasts = categoryMap.get(categoryKey);
                    for (Podcast podcast : podcasts) {
                        Log.d(logTag, "getPodcastByQuery 3 podcasts " + podcast.title);
                        if (Podcast.matchesQuery(query, podcast.title)) {
                            Log.d(logTag, "getPodcastByQuery 3 podcast " + podcast.title);
                            return podcast;
                        }
                    }
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            Log.d(logTag, "getPodcastByQuery 4");
            Log.e(logTag, e.toString());
        }
        Log.d(logTag, "getPodcastByQuery 5");
        return null;
    }

    /**
     * Case-insensitive containment in either direction: query "Rock News Daily" matches value
     * "news" because the query contains it, and query "jazz" matches value "Late Jazz Hour"
     * because the value contains it. An empty value matches any query, since every string contains
     * the empty string. Neither argument may be null.
     */
    public static boolean matchesQuery(String query, String value) {
        boolean result = query.toLowerCase().contains(value.toLowerCase()) || value.toLowerCase().contains(query.toLowerCase());
        if (result) {
            return true;
        }
        // A query mentioning "telegiornale sicilia" gets a second try with "sicilia local news" as
        // the query, so a value such as "Sicilia Local News" still matches; the new query lacks
        // the trigger phrase, so the recursion stops there.
        if (query.toLowerCase().contains("telegiornale sicilia")) {
            return matchesQuery("sicilia local news", value);
        }
        return false;
    }

    /**
     * Builds one Podcast per array element in array order, and position k becomes the last id
     * segment: the third element of category "music" under "radio" gets id
     * podcast_id~radio~music~2. A non-object element makes getJSONObject throw and aborts the
     * whole list.
     */
    public static ArrayList<Podcast> parsePodcasts(String mainCategory, String category, JSONArray jsonArray) throws JSONException {
        ArrayList<Podcast> podcasts = new ArrayList<>();

        for (int k = 0; k < jsonArray.length(); k++) {
            JSONObject podcastContainer = jsonArray.getJSONObject(k);
            String podcastId = "podcast_id~" + mainCategory + "~" + category + "~" + k;
            Podcast podcast = PodcastBuilder
                    .fromJson(podcastId, podcastContainer)
                    .build();
            podcasts.add(podcast);
        }
        return podcasts;
    }

    // parse main category json
    public static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> parseMainCategoryMap(JSONObject jsonObject) throws JSONException {
        TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastMap = new TreeMap<>();

        // The item object is looked up at the top level under "items", then under "result" and its
        // "items", and otherwise the whole object is used; parseCategoryMap applies the same three
        // steps.
        JSONObject items = jsonObject.optJSONObject("items");
        if (items == null && jsonObject.optJSONObject("result") != null) {
            items = jsonObject.optJSONObject("result").optJSONObject("items");
        }
        if (items == null) {
            items = jsonObject;
        }

        // Each key is a main category name whose value is expected to be an object of category
        // arrays; the outer TreeMap sorts main categories by natural string order, whatever the
        // JSON key order.
        Iterator<String> key = items.keys();
        while (key.hasNext()) {
            String mainCategory = key.next();
            Log.d(logTag, "podcastMainCategoryMapFromJsonObject key " + mainCategory);
            JSONObject mainCategoryObject = items.optJSONObject(mainCategory);
            // The first non-object value triggers the fallback below: the original jsonObject is
            // parsed again by parseCategoryMap under the name "default" and the loop stops, so any
            // main categories added before it stay in the map beside "default".
            if (mainCategoryObject == null) {
                // the main category does not exist, this means that the file is not structured and
                // is not of the main category, but instead the podcasts are directly in a normal category type
                // let's parse the category as a default category type
                String mainCategoryDefault = "default";
                TreeMap<String, ArrayList<Podcast>> defaultCategory = parseCategoryMap(jsonObject, mainCategoryDefault);
                podcastMap.put(mainCategoryDefault, defaultCategory);
                break;
            }
            TreeMap<String, ArrayList<Podcast>> podcastsMap = parseCategoryMap(mainCategoryObject, mainCategory);
            podcastMap.put(mainCategory, podcastsMap);
        }

        return podcastMap;
    }

    /**
     * Parses an object whose values are podcast arrays directly, filing them under the main
     * category name "default", which then appears as the second segment of each podcast id.
     */
    public static TreeMap<String, ArrayList<Podcast>> parseDefaultCategoryMap(JSONObject jsonObject) throws JSONException {
        String mainCategoryDefault = "default";
        return Podcast.parseCategoryMap(jsonObject, mainCategoryDefault);
    }

    // parse a category map whose entries are arrays of podcasts keyed by category, sorted by podcast index
    public static TreeMap<String, ArrayList<Podcast>> parseCategoryMap(JSONObject jsonObject, String mainCategory) throws JSONException {
        // Filled in JSON key order first, then copied into a map sorted by podcast index.
        TreeMap<String, ArrayList<Podcast>> podcastsMap = new TreeMap<>();

        JSONObject items = jsonObject.optJSONObject("items");
        if (items == null && jsonObject.optJSONObject("result") != null) {
            items = jsonObject.optJSONObject("result").optJSONObject("items");
        }
        if (items == null) {
            items = jsonObject;
        }

        Iterator<String> key = items.keys();
        while (key.hasNext()) {
            String category = key.next();
            // Keys whose values are not arrays are ignored, so scalar fields next to the category
            // arrays do not break parsing.
            JSONArray jsonArray = items.optJSONArray(category);
            if (jsonArray == null) {
                continue;
            }
            ArrayList<Podcast> podcasts = parsePodcasts(mainCategory, category, jsonArray);
            podcastsMap.put(category, podcasts);
        }

        // The comparator reads this unsorted map to find each key's first podcast, so the map must
        // be fully filled before putAll. A category "talk" whose first podcast has _index 1 sorts
        // before "news" whose first podcast has _index 3; two categories with equal first indexes
        // fall back to alphabetical order.
        TreeMap<String, ArrayList<Podcast>> result = new TreeMap<>(
                new PodcastIndexComparator(podcastsMap)
        );
        result.putAll(podcastsMap);
        return result;
    }

    /**
     * Returns a new list holding the same VideoPodcast objects, so callers can add or remove
     * entries without touching this podcast.
     */
    public ArrayList<VideoPodcast> getVideoPodcasts() {
        return new ArrayList<>(videoPodcasts);
    }

    /**
     * Two podcasts are equal when their title and media match, whatever their other fields;
     * hashCode uses the same two fields, so hash-based collections stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Podcast that = (Podcast) obj;
        if (!Objects.equals(title, that.title)) {
            return false;
        }
        return Objects.equals(media, that.media);
    }

    @Override
    public int hashCode() {
        // Combines the two fields equals compares, using 0 for null, in the usual 31-multiplier
        // form.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (media != null ? media.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Built once and reused, so later changes inside the song or video objects would not show
        // in the cached text.
        if (cachedString == null) {
            cachedString = "Podcast{" +
                    "title='" + title + '\'' +
                    ", subTitle='" + subtitle + '\'' +
                    ", shortDescription='" + shortDescription + '\'' +
                    ", description='" + description + '\'' +
                    ", media='" + media + '\'' +
                    ", token='" + token + '\'' +
                    ", link='" + link + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", image='" + image + '\'' +
                    ", mainCategoryImage='" + mainCategoryImage + '\'' +
                    ", categoryImage='" + categoryImage + '\'' +
                    ", categoryDescription='" + categoryDescription + '\'' +
                    ", type='" + type + '\'' +
                    ", index='" + index + '\'' +
                    ", videoPodcastList='" + videoPodcasts + '\'' +
                    ", sourceSong='" + sourceSong + '\'' +
                    '}';
        }
        return cachedString;
    }

    /**
     * Orders category names by the index of the first podcast in each name's list, looked up in
     * the map given at construction. Ties are broken by string order, so distinct names never
     * compare as equal and a TreeMap keeps them all.
     */
    public static class PodcastIndexComparator implements Comparator<String>, Serializable {
        Map<String, ArrayList<Podcast>> podcasts;

        public PodcastIndexComparator(Map<String, ArrayList<Podcast>> podcasts) {
            this.podcasts = podcasts;
        }

        @Override
        public int compare(String s1, String s2) {
            int index1 = 0;
            int index2 = 0;
            // If either key is missing or its list is empty, both indexes are reset to 0 and the
            // pair is ordered by name alone: "a" comes before "b" whatever their real indexes are.
            try {
                index1 = podcasts.get(s1).get(0).index;
                index2 = podcasts.get(s2).get(0).index;
            } catch (Exception e) {
                Log.e(logTag, e.toString());
                index1 = 0;
                index2 = 0;
            }
            if (index1 > index2) {
                return 1;
            }
            if (index1 == index2) {
                return s1.compareTo(s2);
            }
            return -1;
        }
    }

    /**
     * Collects the values for build; fields never set stay null, or 0 for index, and a null video
     * list becomes empty in the Podcast constructor.
     */
    public static class PodcastBuilder {
        private String subtitle;
        private String shortDescription;
        private String description;
        private String podcastId;
        private String token;
        private String link;
        private String thumbnail;
        private String title;
        private String image;
        private String categoryName;
        private String mainCategoryImage;
        private String categoryImage;
        private String categoryDescription;
        private String type;
        private int index;
        private String media;
        private ArrayList<VideoPodcast> videoPodcasts;
        private Song sourceSong;

        PodcastBuilder(String title, String media) {
            this.title = title;
            this.media = media;
        }

        /**
         * Starting point for every builder: the title passes through AppUtils.sanitize and each
         * space in media becomes %20, so "my show.mp3" becomes "my%20show.mp3". media must not be
         * null, because replaceAll is called on it.
         */
        public static PodcastBuilder create(String title, String media) {
            return new PodcastBuilder(
                    AppUtils.sanitize(title),
                    media.replaceAll(" ", "%20")
            );
        }

        /**
         * Wraps a song as a podcast. The title is artist and title joined by " - ", as in "Band -
         * Track", the song image fills thumbnail, image and category image, and source becomes the
         * podcast id.
         */
        public static PodcastBuilder fromSource(String source, Song song) {
            return PodcastBuilder.create(song.artist + " - " + song.title, song.media)
                    .setThumbnail(song.image)
                    .setImage(song.image)
                    .setCategoryName(song.movimenti)
                    .setPodcastId(source)
                    .setCategoryImage(song.image)
                    .setSourceSong(song);
        }

        /**
         * Absent keys become "" through optString and 0 through optInt. The category name is the
         * third ~-separated segment of podcastId, so "music" comes from podcast_id~radio~music~0;
         * an id with fewer than three segments throws ArrayIndexOutOfBoundsException at that
         * index.
         */
        public static PodcastBuilder fromJson(String podcastId, JSONObject jsonObject) throws JSONException {
            return PodcastBuilder.create(jsonObject.optString("title"),
                    jsonObject.optString("media"))
                    .setPodcastId(podcastId)
                    .setToken(jsonObject.optString("token"))
                    .setLink(jsonObject.optString("link"))
                    .setSubtitle(jsonObject.optString("subtitle"))
                    .setShortDescription(jsonObject.optString("short_description"))
                    .setDescription(jsonObject.optString("description"))
                    .setThumbnail(jsonObject.optString("thumbnail"))
                    .setImage(jsonObject.optString("image"))
                    .setCategoryName(podcastId.split("\\~")[2])
                    .setMainCategoryImage(jsonObject.optString("mainCategoryImage"))
                    .setCategoryImage(jsonObject.optString("categoryImage"))
                    .setCategoryDescription(jsonObject.optString("categoryDescription"))
                    .setType(jsonObject.optString("type"))
                    .setIndex(jsonObject.optInt("_index"))
                    .setVideos(parseVideoPodcasts(jsonObject));
        }

        /**
         * Returns null when there is no "videos" array; the Podcast constructor turns that into an
         * empty list.
         */
        private static ArrayList<VideoPodcast> parseVideoPodcasts(JSONObject jsonObject) throws JSONException {
            JSONArray videos = jsonObject.optJSONArray("videos");
            if (videos == null) {
                return null;
            }
            return VideoPodcast.parseList(videos);
        }

        /**
         * Like most text setters here, this stores "" for the literal string "null"; the argument
         * itself must not be null, since equals is called on it.
         */
        public PodcastBuilder setCategoryDescription(String categoryDescription) {
            this.categoryDescription = categoryDescription.equals("null") ? "" : categoryDescription;
            return this;
        }

        public PodcastBuilder setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage.equals("null") ? "" : categoryImage;
            return this;
        }

        /**
         * Also accepts a Java null and stores "" for it, as well as for the text "null".
         */
        public PodcastBuilder setCategoryName(String categoryName) {
            this.categoryName = categoryName == null || categoryName.equals("null") ? "" : categoryName;
            return this;
        }

        /**
         * Description, short description and subtitle pass through AppUtils.sanitize after the
         * "null" check, so the sanitizer receives "" instead of the placeholder.
         */
        public PodcastBuilder setDescription(String description) {
            this.description = AppUtils.sanitize(description.equals("null") ? "" : description);
            return this;
        }

        public PodcastBuilder setImage(String image) {
            this.image = image.equals("null") ? "" : image;
            return this;
        }

        public PodcastBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public PodcastBuilder setLink(String link) {
            this.link = link.equals("null") ? "" : link;
            return this;
        }

        public PodcastBuilder setMainCategoryImage(String mainCategoryImage) {
            this.mainCategoryImage = mainCategoryImage.equals("null") ? "" : mainCategoryImage;
            return this;
        }

        public PodcastBuilder setPodcastId(String podcastId) {
            this.podcastId = podcastId;
            return this;
        }

        public PodcastBuilder setShortDescription(String shortDescription) {
            this.shortDescription = AppUtils.sanitize(shortDescription.equals("null") ? "" : shortDescription);
            return this;
        }

        public PodcastBuilder setSourceSong(Song sourceSong) {
            this.sourceSong = sourceSong;
            return this;
        }

        public PodcastBuilder setSubtitle(String subtitle) {
            this.subtitle = AppUtils.sanitize(subtitle.equals("null") ? "" : subtitle);
            return this;
        }

        /**
         * Stored exactly as given, with no "null" replacement.
         */
        public PodcastBuilder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public PodcastBuilder setToken(String token) {
            this.token = token.equals("null") ? "" : token;
            return this;
        }

        /**
         * Stores "" for "null" and "video" for any type containing vnd.apple, and keeps any other
         * type unchanged; "application/vnd.apple.mpegurl" becomes "video".
         */
        public PodcastBuilder setType(String type) {
            if (type.equals("null")) {
                this.type = "";
            } else if (type.contains("vnd.apple")) {
                this.type = "video";
            } else {
                this.type = type;
            }
            return this;
        }

        public PodcastBuilder setVideos(ArrayList<VideoPodcast> videoPodcasts) {
            this.videoPodcasts = videoPodcasts;
            return this;
        }

        /**
         * Passes the collected values positionally, so this list must follow the constructor's
         * parameter order.
         */
        public Podcast build() {
            return new Podcast(
                    title,
                    subtitle,
                    shortDescription,
                    description,
                    media,
                    podcastId,
                    token,
                    link,
                    thumbnail,
                    image,
                    categoryName,
                    mainCategoryImage,
                    categoryImage,
                    categoryDescription,
                    type,
                    index,
                    videoPodcasts,
                    sourceSong
            );
        }

    }

}
