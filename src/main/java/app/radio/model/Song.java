/*
 * Models a song entry parsed from several JSON response shapes and tracks whether it is in the
 * app's favorite list. Static parsers (parseCharts, parseSongs, fromJsonFlag) read the JSON and
 * pass values into the nested SongBuilder. Some builder setters turn the text "null" into an empty
 * string, and build() hands every value to the constructor, which picks a cover url. Two songs are
 * equal when artist and title match. The favorite methods rely on that equality to search, add to
 * and remove from the list held by RadioTelveniaApplication, and they write the list back through
 * setFavoriteSongs after each change.
 */
package app.radio.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import util.TextCleaner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Song implements Serializable {
    private static final String TAG = Song.class.getSimpleName();

    public final String album;
    public final String artist;
    public final String label;
    public final String title;
    public final String artistPhotoUrl;
    public final String trackViewUrl;
    public final String previewUrl;
    /**
     * Never null after construction: the constructor falls back to artistPhotoUrl or to an empty
     * string.
     */
    public final String coverUrl;
    public final String radioDate;

    public final String position;
    public final String trend;
    public final String image;
    public final String categoryImage;
    public final String media;
    public final String curPosition;
    public final Boolean success;
    public final String cover;
    public final String trendImage;
    public final String curPos;
    public final String score;
    public final String movimenti;
    /**
     * The builder has no setter for this field or for cover, so songs built through SongBuilder
     * carry null in both; parseResultSong puts the artworkSmall JSON value into artistPhotoUrl
     * instead.
     */
    public final String artworkSmall;
    public final String interpreti;
    public final String year;
    /**
     * Filled on the first toString call and reused afterwards; it is not final for that reason.
     */
    private String cachedString;

    /**
     * Parameter order differs from field order. SongBuilder.build passes its values in exactly
     * this order, and since almost all parameters are Strings, reordering either side would swap
     * fields without any compile error.
     */
    public Song(String artist, String title, String label, String radioDate, String artistPhotoUrl, String trackViewUrl, String previewUrl,
                String album, String coverUrl,
                String curPosition, Boolean success,
                String cover, String trendImage, String curPos, String score,
                String position, String trend, String image, String categoryImage,
                String movimenti, String media, String artworkSmall, String interpreti, String year) {
        this.artist = artist;
        this.title = title;
        this.label = label;
        this.radioDate=radioDate;
        this.artistPhotoUrl = artistPhotoUrl;
        this.trackViewUrl = trackViewUrl;
        this.previewUrl = previewUrl;
        this.album = album;
        // A missing cover url, given as null, as the text "null" or as an empty string, falls back
        // to the artist photo url, or else to an empty string. For example, coverUrl "null" with
        // artistPhotoUrl "a.jpg" gives coverUrl "a.jpg".
        if (coverUrl == null || coverUrl.equals("null") || coverUrl.equals("")) {
            if (this.artistPhotoUrl != null)
                this.coverUrl = this.artistPhotoUrl;
            else
                this.coverUrl = "";
        } else {
            this.coverUrl = coverUrl;
        }

        this.curPosition = curPosition;
        this.success = success;
        this.cover = cover;
        this.trendImage = trendImage;
        this.curPos = curPos;
        this.score = score;
        this.position = position;
        this.trend = trend;
        this.image = image;
        this.categoryImage = categoryImage;
        this.movimenti = movimenti;
        this.media = media;
        this.artworkSmall = artworkSmall;
        this.interpreti = interpreti;
        this.year = year;

    }

    /**
     * Turns every element of one chart array into a Song, tagging each with the chart key through
     * parseEntry. A non-object element or a missing artist or title throws JSONException and
     * aborts the whole list.
     */
    private static ArrayList<Song> parseSongList(String key, JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            SongBuilder songBuilder = SongBuilder.parseEntry(key,jsonObject);
            songs.add(songBuilder.build());
        }
        return songs;
    }

    /**
     * Reads the chart sections from a "charts" object, or from a "result" object when "charts" is
     * absent. Each key whose value is an array maps to its parsed songs, and keys with other
     * values are skipped. The map is empty when neither object exists, and it keeps keys in the
     * order the iterator returned them.
     */
    public static LinkedHashMap<String, ArrayList<Song>> parseCharts(JSONObject jsonObject) throws JSONException {
        LinkedHashMap<String, ArrayList<Song>> chartsHashMap = new LinkedHashMap<>();
        JSONObject chartsJsonObject = jsonObject.optJSONObject("charts");
        if (chartsJsonObject == null) {
            chartsJsonObject = jsonObject.optJSONObject("result");
        }
        if (chartsJsonObject != null) {
            Iterator iterator = chartsJsonObject.keys();

            while (iterator.hasNext()) {
                String chartName = (String) iterator.next();
                JSONArray chartArray = chartsJsonObject.optJSONArray(chartName);
                if (chartArray != null) {
                    ArrayList<Song> songs = Song.parseSongList(chartName, chartArray);
                    chartsHashMap.put(chartName, songs);
                }

            }
        }
        return chartsHashMap;
    }

    /**
     * Shortcut for the chart shape, which expects "song" and "request" objects.
     */
    public static Song fromJson(JSONObject jsonObject) throws JSONException {
        return Song.fromJsonFlag(jsonObject, false);
    }

    /**
     * false selects the chart shape ("song" plus "request"); true selects the service shape with a
     * nested "result" object.
     */
    public static Song fromJsonFlag(JSONObject jsonObject, Boolean isDataFromService) throws JSONException {
        SongBuilder builder = null;
        if (!isDataFromService) {
            builder = SongBuilder.parseChartSong(jsonObject);
        } else {
            builder = SongBuilder.parseResultSong(jsonObject);
        }
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    /**
     * Chooses the parser by which array is present, checking "items" before "result"; when neither
     * exists it returns an empty list.
     */
    public static ArrayList<Song> parseSongs(JSONObject jsonObject) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        if (jsonObject.optJSONArray("items") != null) {
            songs = parseItems(jsonObject);
        } else if (jsonObject.optJSONArray("result") != null) {
            songs = parseResults(jsonObject);
        }
        return songs;
    }

    public static ArrayList<Song> parseItems(JSONObject jsonObject) throws JSONException {
        JSONArray items = jsonObject.getJSONArray("items");
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // getString throws if an item has no title, which ends the whole parse.
            String itemTitle = items.getJSONObject(i).getString("title");
            // item titles are formatted as "artist - title"; others are no song
            if (!itemTitle.contains(" - ")) {
                continue;
            }
            // Splits at the first " - ". In "Artist A - Song B" the separator is at index 8, so
            // artist is "Artist A" and title starts at 8 + 3 = 11, giving "Song B". "A - B - C"
            // gives artist "A" and title "B - C". Both parts go through TextCleaner.
            String artist = TextCleaner.clean(itemTitle.substring(0, itemTitle.indexOf(" - ", 0)));
            String title = TextCleaner.clean(itemTitle.substring(itemTitle.indexOf(" - ") + 3, itemTitle.length()));
            // Entries whose cleaned artist equals "Unknown" are dropped.
            if (!artist.equals("Unknown")) {
                songs.add(SongBuilder.create(artist, title).build());
            }
        }
        return songs;
    }

    /**
     * Every song built here gets the top-level success flag, not a per-entry one.
     */
    public static ArrayList<Song> parseResults(JSONObject jsonObject) throws JSONException {
        JSONArray results = jsonObject.getJSONArray("result");
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject entry = results.getJSONObject(i);
            entry.optString("earoneSongId");
            SongBuilder builder = SongBuilder.create(entry.optString("artist"), entry.optString("title"))
                    .setSuccess(jsonObject.optBoolean("success"));
            // optString yields an empty string for a missing key, so an absent or empty
            // artworkLarge makes the cover come from coverurl instead.
            String coverKey = "artworkLarge";
            if (entry.optString("artworkLarge").equals("")) {
                coverKey = "coverurl";
            }
            builder.setCoverUrl(entry.optString(coverKey));
            songs.add(builder.build());
            // at most ten songs are returned
            if (songs.size() >= 10) {
                break;
            }
        }
        return songs;
    }

    /**
     * Appends to the end of the favorite list.
     */
    public Boolean addToFavorites(Context context) {
        return addToFavoritesAt(context, null);
    }

    /**
     * Returns false without changing anything when the song is already a favorite, or when its
     * artist and title equal the radio result's name on device and slogan. Otherwise it logs an
     * analytics event and inserts the song at index, or appends it when index is null, then writes
     * the list back. A non-null index must lie between 0 and the list size, or ArrayList.add
     * throws IndexOutOfBoundsException.
     */
    public Boolean addToFavoritesAt(Context context, Integer index) {
        Log.d(TAG, "addToFavoriteList 1 " + title);
        ArrayList<Song> favoriteSongs = RadioTelveniaApplication.getFavoriteSongs();

        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();

        // contains uses equals, so a song with the same artist and title but other fields counts
        // as a duplicate.
        if ((this.artist.equals(radioResult.getNameOnDevice()) && title.equals(radioResult.getSlogan()))
                || favoriteSongs.contains(this)
                ) {
            Log.d(TAG, "addToFavoriteList 3 " + title);
            return false;
        }
        Log.d(TAG, "addToFavoriteList 2 " + title);

        // The event is sent before the list changes, and only for songs that will actually be
        // added.
        Bundle paramsFavLogEvent = new Bundle();
        paramsFavLogEvent.putString("title", title);
        paramsFavLogEvent.putString("artist", artist);
        paramsFavLogEvent.putString("song", artist + " " + title);
        RadioTelveniaApplication.logEventWithBundle("ONAIR_add_favorite", paramsFavLogEvent);
        if (index != null)
            favoriteSongs.add(index, this);
        else
            favoriteSongs.add(this);

        // The list from getFavoriteSongs was edited in place; passing it back with the context
        // lets the application store the new state.
        RadioTelveniaApplication.setFavoriteSongs(favoriteSongs, context);
        return true;
    }

    /**
     * Only artist and title count, both compared null-safely; cover, position and the other fields
     * are ignored, so chart and service copies of one track are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Song entry = (Song) o;
        return Objects.equals(artist, entry.artist) && Objects.equals(title, entry.title);
    }

    public Boolean isFavorite() {
        return RadioTelveniaApplication.getFavoriteSongs().contains(this);
    }

    /**
     * Hashes the same two fields as equals, which keeps hash-based collections consistent with it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(artist, title);
    }

    /**
     * Returns true only when a matching song was present and removed. ArrayList.remove drops just
     * the first equal entry, and the list is written back only in that case.
     */
    public Boolean removeFromFavorites(Context context) {
        boolean isFavorite;
        Log.d(TAG, "removeFromFavoriteList 1 " + title);
        ArrayList<Song> favoriteSongs = RadioTelveniaApplication.getFavoriteSongs();
        if (favoriteSongs.contains(this)) {
            Log.d(TAG, "removeFromFavoriteList 2 " + title);
            favoriteSongs.remove(this);
            RadioTelveniaApplication.setFavoriteSongs(favoriteSongs, context);
            isFavorite = true;

        } else {
            Log.d(TAG, "removeFromFavoriteList 3 " + title);
            isFavorite = false;
        }
        return isFavorite;
    }

    /**
     * Returns a copy of this song using the given url as cover url, or this song if the url is empty.
     */
    public Song withArtistPhotoUrl(String artistPhotoUrl) {
        // The argument becomes the copy's coverUrl, while its artistPhotoUrl keeps this song's
        // value, and success is forced to true. cover and artworkSmall have no builder setter, so
        // the copy holds null there. An argument of "null" passes this check, but setCoverUrl
        // turns it into an empty string, so the constructor falls back to artistPhotoUrl.
        if (artistPhotoUrl != null && !artistPhotoUrl.equals("")) {
            return
                    SongBuilder
                            .create(artist, title)
                            .setCoverUrl(artistPhotoUrl)
                            .setTrackViewUrl(trackViewUrl)
                            .setPreviewUrl(previewUrl)
                            .setArtistPhotoUrl(this.artistPhotoUrl)
                            .setAlbum(album)
                            .setLabel(label)
                            .setMovimenti(movimenti)
                            .setInterpreti(interpreti)
                            .setYear(year)
                            .setRadioDate(radioDate)
                            .setTrendImage(trendImage)
                            .setCurPos(curPos)
                            .setScore(score)
                            .setPosition(position)
                            .setTrend(trend)
                            .setImage(image)
                            .setCategoryImage(categoryImage)
                            .setMedia(media)
                            .setCurPosition(curPosition)
                            .setSuccess(true)
                            .build();
        } else {
            return this;
        }
    }

    /**
     * Includes year but leaves out movimenti, interpreti and artworkSmall.
     */
    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = "Song{" +
                    "artist='" + artist + '\'' +
                    ", title='" + title + '\'' +
                    ", label='" + label + '\'' +
                    ", radiodate='" + radioDate + '\'' +
                    ", artistPhotoUrl='" + artistPhotoUrl + '\'' +
                    ", trackviewurl='" + trackViewUrl + '\'' +
                    ", previewurl='" + previewUrl + '\'' +
                    ", album='" + album + '\'' +
                    ", year='" + year + '\'' +
                    ", coverurl='" + coverUrl + '\'' +
                    ", curPosition='" + curPosition + '\'' +
                    ", success=" + success +
                    ", cover='" + cover + '\'' +
                    ", trendimage='" + trendImage + '\'' +
                    ", curpos='" + curPos + '\'' +
                    ", score='" + score + '\'' +
                    ", position='" + position + '\'' +
                    ", trend='" + trend + '\'' +
                    ", image='" + image + '\'' +
                    ", categoryImage='" + categoryImage + '\'' +
                    ", media='" + media + '\'' +
                    '}';
        }
        return cachedString;
    }

    /**
     * Collects values for Song through chained setters that each return the builder. Only artist
     * and title are fixed at creation, and fields never set stay null.
     */
    public static class SongBuilder {
        private String  album;
        private String  artist;
        private String  artistPhotoUrl;
        private String  coverUrl;
        private String  curPosition;
        private String  label;
        private String  title;
        private String  trackViewUrl;
        private String  previewUrl;
        private String  radioDate;
        private String  cover;
        private String  trendImage;
        private String  curPos;
        private String  score;
        private String  position;
        private String  trend;
        private String  image;
        private String  categoryImage;
        private Boolean success;
        private String  media;
        private String  movimenti;
        private String  artworkSmall;
        private String  interpreti;
        private String  year;

        /**
         * Internal Builder Constructor with main fields
         */
        SongBuilder(String artist, String title) {
            this.artist = artist;
            this.title = title;
        }

        /**
         * Build a chart entry Builder, using the chart key as section
         */
        private static SongBuilder parseEntry(String key, JSONObject jsonObject) throws JSONException {
            // getString makes artist and title required, while the other keys fall back to empty
            // strings through optString. The chart key goes into movimenti through setSection.
            String artist = jsonObject.getString("artist");
            String title = jsonObject.getString("title");
            return SongBuilder.create(artist, title).setPosition(jsonObject.optString("position")).setTrend(jsonObject.optString("trend")).setImage(jsonObject.optString("image")).setCategoryImage(jsonObject.optString("categoryImage")).setSection(key).setMedia(jsonObject.optString("media"));
        }

        /**
         * Build from Charts
         */
        private static SongBuilder parseChartSong(JSONObject songJsonObject) throws JSONException {
            // Both "song" and "request" objects are required. Artist and title come from
            // "request", and the track details come from "song".
            JSONObject chartSong = songJsonObject.getJSONObject("song");
            JSONObject chartRequest = songJsonObject.getJSONObject("request");
            SongBuilder song =
                    SongBuilder
                            .create(chartRequest.getString("artist"), chartRequest.getString("title"))
                            .setTrackViewUrl(chartSong.optString("trackviewurl"))
                            .setPreviewUrl(chartSong.optString("previewurl"))
                            .setAlbum(chartSong.optString("album"))
                            .setCoverUrl(chartSong.optString("coverurl"))
                            .setYear(chartSong.optString("year"))
                            .setSuccess(songJsonObject.optBoolean("success"))
                            .setLabel(songJsonObject.optString("label"))
                            .setRadioDate(songJsonObject.optString("radiodate"))
                            .setArtistPhotoUrl(songJsonObject.optString("artistphotourl"));

            // The weekly current position sits at charts.earone.weekly.curposition. When "earone"
            // or "weekly" is missing, the lookup on null raises NullPointerException, which is
            // logged, and curPosition stays null.
            JSONObject charts = songJsonObject.optJSONObject("charts");
            if (charts != null) {
                try {
                    JSONObject jsonObject = charts.optJSONObject("earone").optJSONObject("weekly");
                    song.setCurPosition(jsonObject.optString("curposition"));
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }

            return song;
        }

        /**
         * Builder from "result"
         */
        private static SongBuilder parseResultSong(JSONObject jsonObject) throws JSONException {
            // artworkLarge fills coverUrl and artworkSmall fills artistPhotoUrl; success is read
            // from the outer object, beside "result".
            JSONObject resultJsonObj = jsonObject.getJSONObject("result");
            return
                    SongBuilder
                            .create(resultJsonObj.getString("artist"), resultJsonObj.getString("title"))
                            .setCoverUrl(resultJsonObj.optString("artworkLarge"))
                            .setArtistPhotoUrl(resultJsonObj.optString("artworkSmall"))
                            .setAlbum(resultJsonObj.optString("album"))
                            .setLabel(resultJsonObj.optString("label"))
                            .setMovimenti(resultJsonObj.optString("movimenti"))
                            .setInterpreti(resultJsonObj.optString("interpreti"))
                            .setYear(resultJsonObj.optString("year"))
                            .setRadioDate(resultJsonObj.optString("radiodate"))
                            .setSuccess(jsonObject.optBoolean("success"))
                            ;
        }


        /**
         * Builder static constructor with main fields
         */
        public static SongBuilder create(String artist, String title) {
            return new SongBuilder(artist, title);
        }

        /**
         * Set Album field
         */
        public SongBuilder setAlbum(String album) {
            this.album = album;
            return this;
        }

        /**
         * Set ArtistPhoto field
         */
        public SongBuilder setArtistPhotoUrl(String artistPhotoUrl) {
            // Maps the text "null" to an empty string; a real null is kept as null.
            this.artistPhotoUrl = "null".equals(artistPhotoUrl) ? "" : artistPhotoUrl;
            return this;
        }

        /**
         * Set CategoryImage
         */
        public SongBuilder setCategoryImage(String categoryImage) {
            this.categoryImage = "null".equals(categoryImage) ? "" : categoryImage;
            return this;
        }

        /**
         * Stores the section name in movimenti, so setSection and setMovimenti overwrite each
         * other. Both null and "null" become empty.
         */
        public SongBuilder setSection(String section) {
            this.movimenti = (section==null || section.equals("null")) ? "" : section;
            return this;
        }

        /**
         * Set Cover field
         */
        public SongBuilder setCoverUrl(String coverUrl) {
            // Calls equals on the argument, so coverUrl must not be null. "null" becomes empty,
            // which the Song constructor then replaces with artistPhotoUrl.
            this.coverUrl = coverUrl.equals("null") ? "" : coverUrl;
            return this;
        }

        /**
         * Set CurPosition field
         */
        public SongBuilder setCurPosition(String curPosition) {
            this.curPosition = curPosition;
            return this;
        }

        /**
         * Set CurPos field
         */
        public SongBuilder setCurPos(String curPos) {
            this.curPos = curPos;
            return this;
        }

        /**
         * Set Image Field
         */
        public SongBuilder setImage(String image) {
            this.image = image;
            return this;
        }


        /**
         * Set Label Field
         */
        public SongBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Set Media Field
         */
        public SongBuilder setMedia(String media) {
            this.media = "null".equals(media) ? "" : media;
            return this;
        }

        public SongBuilder setMovimenti(String movimenti) {
            this.movimenti = movimenti;
            return this;
        }

        public SongBuilder setInterpreti(String interpreti) {
            this.interpreti = interpreti;
            return this;
        }

        /**
         * Set Position Field
         */
        public SongBuilder setPosition(String position) {
            this.position = position;
            return this;
        }

        /**
         * Set Preview Field
         */
        public SongBuilder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        /**
         * Set RadioDate Field
         */
        public SongBuilder setRadioDate(String radioDate) {
            this.radioDate = radioDate;
            return this;
        }

        /**
         * Set Score field
         */
        public SongBuilder setScore(String score) {
            this.score = score;
            return this;
        }

        /**
         * Set Success field
         */
        public SongBuilder setSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        /**
         * Set TracviewUrl field
         */
        public SongBuilder setTrackViewUrl(String trackViewUrl) {
            this.trackViewUrl = trackViewUrl;
            return this;
        }

        /**
         * Set Trend field
         */
        public SongBuilder setTrend(String trend) {
            this.trend = trend;
            return this;
        }

        /**
         * Set TrendImage field
         */
        public SongBuilder setTrendImage(String trendImage) {
            this.trendImage = trendImage;
            return this;
        }

        /**
         * Set Year field
         */
        public SongBuilder setYear(String year) {
            this.year = year;
            return this;
        }

        /**
         * Builds Song from SongBuilder
         */
        public Song build() {
            // Arguments follow the Song constructor's order, which differs from the field order
            // here. cover and artworkSmall have no setter, so they are always passed as null.
            return new Song(
                    artist,
                    title,
                    label,
                    radioDate,
                    artistPhotoUrl,
                    trackViewUrl,
                    previewUrl,
                    album,
                    coverUrl,
                    curPosition,
                    success,
                    cover,
                    trendImage,
                    curPos,
                    score,
                    position,
                    trend,
                    image,
                    categoryImage,
                    movimenti,
                    media,
                    artworkSmall,
                    interpreti,
                    year
            );
        }
    }
}
