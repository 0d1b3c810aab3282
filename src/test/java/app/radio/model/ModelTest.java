/*
 * Tests the station config the app fetches at start-up and the models built from the feeds the
 * config points to. config() waits for a successful start-up and returns the parsed RadioResult.
 * The other tests fetch feed URLs from it and parse them with Song, Podcast, RadioBanner and
 * RadioFrequency, usually checking both content and order. Some tests change static state in
 * RadioTelveniaApplication, such as the favourites list, initStatus and the API base property.
 * They reset it before finishing, so later tests start from an empty favourites list and a
 * reachable server.
 */
package app.radio.model;

import android.graphics.Color;

import app.integrations.Localization;

import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaApplication.InitStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The station config the app fetches at its start, and the models its screens build from the config's feeds. */
public class ModelTest extends AppTestBase {

    /**
     * Fails the calling test unless start-up ended DONE, so every test that uses it depends on a
     * successful first fetch.
     */
    private static RadioResult config() throws InterruptedException {
        assertEquals(InitStatus.DONE, awaitInit());
        return RadioTelveniaApplication.getRadioResult();
    }

    /**
     * The list keeps the views' order, so comparing it with a list also checks the order.
     */
    private static List<String> titles(List<RadioView> views) {
        return views.stream().map(view -> view.viewTitle).collect(Collectors.toList());
    }

    /**
     * The keys are copied in the map's iteration order, so list equality checks both the keys and
     * how the map orders them.
     */
    private static List<String> keys(Map<String, ?> map) {
        return new ArrayList<>(map.keySet());
    }

    @Test
    public void stationConfigGivesItsViewsThemeAndInfo() throws Exception {
        RadioResult config = config();
        assertEquals("true", config.success);
        assertEquals("OK", config.message);

        // The combined list has the two audio views followed by the video view, and the audio and
        // video getters each return their own part of it.
        assertEquals(Arrays.asList("Radio Demo", "Radio Demo Hits", "Radio Demo TV"), titles(config.getAudioOrVideoLiveItems()));
        assertEquals(Arrays.asList("Radio Demo", "Radio Demo Hits"), titles(config.getAudioLiveItems()));
        assertEquals(Arrays.asList("Radio Demo TV"), titles(config.getVideoLiveItems()));
        // assertSame shows that the lookup returns the same view instance stored in the config,
        // not a copy.
        assertSame(config.getAudioLiveItems().get(1), config.findItemById("RADIO DEMO HITS"));
        assertSame(config.getAudioLiveItems().get(0), config.getDefaultMediaItem());
        RadioView[] tabs = {config.getMenuItem(), config.getNewsItem(), config.getPlanningItem(), config.getPodcastItem(),
                config.getVideoPodcastItem(), config.getChartItem(), config.getContactsItem(), config.getFrequenciesItem(),
                config.getHtmlItem(), config.getJsonFeedItem(), config.getSecondJsonFeedItem(), config.getMediaTabItem()};
        List<String> types = Arrays.stream(tabs).map(view -> view.viewType).collect(Collectors.toList());
        // Two tabs have the type JsonFeed, so the first and second JSON feed getters are told
        // apart by their titles in the next check.
        assertEquals(Arrays.asList("Menu", "News", "Planning", "Podcast", "VideoPodcast", "Chart", "Contacts", "Frequencies",
                "Html", "JsonFeed", "JsonFeed", "MediaTab"), types);
        assertEquals(Arrays.asList("Shows", "Interviews"), titles(Arrays.asList(config.getJsonFeedItem(), config.getSecondJsonFeedItem())));
        assertTrue(config.getPodcastItem().showGrid);
        assertFalse(config.getChartItem().showGrid);
        assertTrue(config.hasAnyWas());
        assertTrue(config.hasAnyAudioLiveFlagged());

        // views: claim (the slogan when empty) and socials (the Facebook getters are swapped, as their callers expect)
        RadioView live = config.getAudioLiveItems().get(0);
        // The live view has a claim of its own, while the video view's claim is empty, so it falls
        // back to the slogan "Only hits".
        assertEquals("Live", live.getClaim());
        assertEquals("Only hits", config.getVideoLiveItems().get(0).getClaim());
        assertEquals("https://facebook.com/radiodemo", live.getFacebookHandle());
        assertEquals("123", live.getFacebookPageId());
        assertEquals("https://instagram.com/radiodemo", live.getInstagramHandle());
        assertEquals("https://youtube.com/@radiodemo", config.getContactsItem().getYoutubeHandle());

        // channel values under the names the app reads them by
        assertEquals(server.getBaseUrl() + "/feeds/banners.json", config.getBannerUrl());
        assertEquals(Integer.valueOf(10), config.getBannerDuration());
        assertEquals("CC1AD845", config.getGoogleCastAppId());
        // Values the channel does not set come back as null, not as empty strings.
        assertNull(config.getOneSignalAppId());
        assertNull(config.getGoogleAdId());
        assertEquals("#radiodemo", config.getHashtag());

        // theme: the channel's one, with the colours MainActivity.applyColors parses
        RadioTheme theme = config.getTheme();
        assertEquals("T1", theme.mobileAppThemeId);
        // Color.parseColor gives an opaque ARGB int, so the int literal carries the alpha byte FF
        // in front of the theme's RGB value.
        assertEquals(0xFFC62828, Color.parseColor(theme.headerBackgroundColor));
        assertEquals(Integer.valueOf(3), theme.gridItemsForRow);
        assertTrue(theme.gridItemsLabel);

        // info: "a,b" values split in two, "0" station id empty, Extra as an object
        RadioInfo info = config.info;
        assertEquals("Radio Demo", config.getNameOnDevice());
        assertEquals("Only hits", config.getSlogan());
        assertEquals(server.getBaseUrl() + "/pages/home.html", info.homeUrl);
        // The home value is split in two: homeUrl gets the first part, and the field named
        // mobilePhoneNumber gets the second URL, while the number itself is in mobilePhone.
        assertEquals(server.getBaseUrl() + "/pages/home2.html", info.mobilePhoneNumber);
        assertEquals("+39333000000", info.mobilePhone);
        assertEquals("+39060000000", info.phone);
        assertEquals("", info.inondaStationId);
        assertEquals(20, info.getExtra().getJSONObject("BASSConfig").getInt("NetPrebuffer"));
        assertFalse(RadioTelveniaApplication.isGeoStream());
        assertTrue(config.isFavoriteEnabled());

        // images the start preloads come from the config's URLs
        assertNotNull(config.getNavigationLogoBitmap());
        assertNotNull(config.getDefaultAudioCoverBitmap());
    }

    @Test
    public void savedConfigAndFavouritesComeBackAfterARestartOffline() throws Exception {
        RadioResult fetched = config();
        // The favourite is the song the live view's metadata provider reports, so it carries a
        // cover URL and a section like a real one.
        Song song = Song.fromJsonFlag(fetchJson(fetched.getAudioLiveItems().get(0).metadataProvider), true);
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app());
        assertTrue(song.addToFavorites(app()));

        // a new process: no favourites in memory, the config server out of reach
        Field favorites = RadioTelveniaApplication.class.getDeclaredField("favoriteSongs");
        favorites.setAccessible(true);
        // Clearing the static list means the favourites checked later can only come from what
        // addToFavorites saved, not from memory.
        favorites.set(null, null);
        String base = System.getProperty("radio.api.base");
        // The API base is pointed at an address where the fetch fails, so start-up has to fall
        // back to the saved config and end with ERROR.
        System.setProperty("radio.api.base", "http://127.0.0.1:1");
        try {
            RadioTelveniaApplication.initStatus = InitStatus.PROGRESS;
            app().onCreate();
            assertTrue(await(() -> RadioTelveniaApplication.initStatus == InitStatus.ERROR, 20000));
        } finally {
            // The property is restored in finally, so later tests reach the server even if the
            // await fails.
            System.setProperty("radio.api.base", base);
        }

        RadioResult loaded = RadioTelveniaApplication.getRadioResult();
        assertNotSame(fetched, loaded);
        // The loaded config is a different object with equal content, so it came from the saved
        // copy and not from the fetched instance.
        assertEquals(fetched, loaded);
        assertEquals(fetched.lastUpdateMillis, loaded.lastUpdateMillis);
        assertEquals(titles(fetched.getChannels().get(0).getViews()), titles(loaded.getChannels().get(0).getViews()));
        assertEquals(fetched.getTheme().headerBackgroundColor, loaded.getTheme().headerBackgroundColor);
        assertEquals(fetched.info.getExtra().toString(), loaded.info.getExtra().toString());
        assertEquals("123", loaded.getAudioLiveItems().get(0).getFacebookPageId());
        assertNotNull(loaded.getNavigationLogoBitmap()); // images are not saved, but fetched again

        List<Song> favoriteSongs = RadioTelveniaApplication.getFavoriteSongs();
        assertEquals(Arrays.asList(song), favoriteSongs);
        assertEquals(song.coverUrl, favoriteSongs.get(0).coverUrl);
        // The cover URL and section are compared as well, beyond the list equality above.
        assertEquals(song.movimenti, favoriteSongs.get(0).movimenti);
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app()); // as a new install, for the tests after
    }

    @Test
    public void favouritesAreAddedOnceAndRemovedThroughTheSong() throws Exception {
        RadioResult config = config();
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app());
        Song first = Song.SongBuilder.create("Luna Park", "Summer Lights").build();
        Song second = Song.SongBuilder.create("The Nightjars", "Open Road").build();

        assertTrue(first.addToFavorites(app()));
        // A song with the same artist and title but a different album is refused as a duplicate,
        // and addToFavorites returns false.
        assertFalse(Song.SongBuilder.create("Luna Park", "Summer Lights").setAlbum("Other").build().addToFavorites(app()));
        // Inserting at index 0 puts the second song in front, which gives the order [second,
        // first] checked below.
        assertTrue(second.addToFavoritesAt(app(), 0));
        // A song whose artist and title are the station name and slogan is refused.
        assertFalse(Song.SongBuilder.create(config.getNameOnDevice(), config.getSlogan()).build().addToFavorites(app()));
        assertEquals(Arrays.asList(second, first), RadioTelveniaApplication.getFavoriteSongs());
        assertTrue(first.isFavorite());

        assertTrue(first.removeFromFavorites(app()));
        assertFalse(first.isFavorite());
        // A second removal finds nothing and returns false, leaving the list unchanged.
        assertFalse(first.removeFromFavorites(app()));
        assertEquals(Arrays.asList(second), RadioTelveniaApplication.getFavoriteSongs());
        // The list is emptied again, so later tests start without favourites.
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app());
    }

    @Test
    public void chartsKeepTheirOrderAndSectionInEachSong() throws Exception {
        JSONObject feed = fetchJson(config().getChartItem().url);
        Map<String, ArrayList<Song>> charts = Song.parseCharts(feed);
        // The sections come back in feed order, "Top 10" then "New entries", not sorted.
        assertEquals(Arrays.asList("Top 10", "New entries"), keys(charts));
        assertEquals(6, charts.get("Top 10").size());
        Song second = charts.get("Top 10").get(1);
        assertEquals("The Nightjars", second.artist);
        assertEquals("2", second.position);
        assertEquals("down", second.trend);
        assertEquals(server.getBaseUrl() + "/stream/ondemand/preview-2.mp3", second.media);
        // Each song carries the name of its chart section in movimenti.
        assertEquals("Top 10", second.movimenti);

        // Charts wrapped under "result" parse to an equal map, so parseCharts accepts either shape
        // of the feed.
        assertEquals(charts, Song.parseCharts(new JSONObject().put("result", feed.get("charts"))));
    }

    @Test
    public void songListsAndNowPlayingSongs() throws Exception {
        RadioResult config = config();
        ArrayList<Song> lastSongs = Song.parseSongs(fetchJson(config.getMenuItem().url));
        assertEquals(6, lastSongs.size());
        assertEquals("Luna Park", lastSongs.get(0).artist);
        assertEquals(server.getBaseUrl() + "/images/lastsong-1.png", lastSongs.get(0).coverUrl);

        JSONArray results = new JSONArray();
        for (int i = 0; i < 12; i++) {
            results.put(new JSONObject().put("artist", "A" + i).put("title", "T" + i).put("coverurl", "c" + i));
        }
        ArrayList<Song> ten = Song.parseSongs(new JSONObject().put("result", results));
        // Twelve entries give ten songs, the first ten: index 9 has cover "c9", and "c10" and
        // "c11" are dropped.
        assertEquals(10, ten.size());
        assertEquals("c9", ten.get(9).coverUrl);

        ArrayList<Song> items = Song.parseSongs(new JSONObject("{\"items\":[{\"title\":\" Luna  Park - Summer   Lights \"},"
                + "{\"title\":\"Unknown - Jingle\"},{\"title\":\"Echo Valley - Paper - Planes\"}]}"));
        // Titles are split at the first " - " after the spaces are collapsed. "Unknown - Jingle"
        // is left out, and "Echo Valley - Paper - Planes" keeps "Paper - Planes" as its title.
        assertEquals(2, items.size());
        assertEquals("Luna Park", items.get(0).artist);
        assertEquals("Summer Lights", items.get(0).title);
        assertEquals("Paper - Planes", items.get(1).title);

        // the metadata provider's song now playing: covers from its artworks, and its section (setMovimenti)
        Song now = Song.fromJsonFlag(fetchJson(config.getAudioLiveItems().get(0).metadataProvider), true);
        // Any one of the four songs is accepted, so the test does not depend on which song the
        // provider reports.
        assertTrue(Arrays.asList("Luna Park - Summer Lights", "The Nightjars - Open Road", "Marta Riva - Come la pioggia",
                "Echo Valley - Paper Planes").contains(now.artist + " - " + now.title));
        assertEquals(server.getBaseUrl() + "/images/artwork-large.png", now.coverUrl);
        assertEquals(server.getBaseUrl() + "/images/artwork-small.png", now.artistPhotoUrl);
        // A song from the provider without a section has an empty movimenti, not null.
        assertEquals("", now.movimenti);
        assertTrue(now.success);
        Song podcast = Song.fromJsonFlag(new JSONObject("{\"success\":true,\"result\":{\"artist\":\"A\",\"title\":\"T\","
                + "\"artworkSmall\":\"small.png\",\"movimenti\":\"Podcast\"}}"), true);
        assertEquals("Podcast", podcast.movimenti);
        // With only artworkSmall in the data, the small artwork becomes the cover.
        assertEquals("small.png", podcast.coverUrl);
        // Android Auto's copy with the artist photo keeps the section MainActivity.openItem reads
        Song withPhoto = podcast.withArtistPhotoUrl("https://example.com/photo.png");
        assertEquals("https://example.com/photo.png", withPhoto.coverUrl);
        assertEquals("Podcast", withPhoto.movimenti);
        // An empty photo URL returns the same instance unchanged, not a copy.
        assertSame(podcast, podcast.withArtistPhotoUrl(""));
    }

    @Test
    public void podcastCategoriesFollowTheirIndexAndSurviveSerialization() throws Exception {
        RadioResult config = config();
        TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcasts = Podcast.parseMainCategoryMap(fetchJson(config.getPodcastItem().url));
        assertEquals(Arrays.asList("Shows", "Talks"), keys(podcasts));
        assertEquals(Arrays.asList("Good Morning Demo", "Drive Time"), keys(podcasts.get("Shows")));
        Podcast episode = podcasts.get("Shows").get("Drive Time").get(1);
        assertEquals("Drive Time #2", episode.title);
        // The id joins a prefix, the main category, the category and the zero-based position with
        // "~", while index is one-based. So the episode at position 1, "Drive Time #2", has an id
        // ending in "~1" and an index of 2.
        assertEquals("podcast_id~Shows~Drive Time~1", episode.podcastId);
        assertEquals("Drive Time", episode.categoryName);
        assertEquals(2, episode.index);

        // Android Auto's search: main category, then category, then title
        assertEquals("Good Morning Demo #1", Podcast.findPodcastByQuery(podcasts, "shows").title);
        assertEquals("Drive Time #1", Podcast.findPodcastByQuery(podcasts, "drive time").title);
        assertEquals("Good Morning Demo #3", Podcast.findPodcastByQuery(podcasts, "#3").title);
        assertNull(Podcast.findPodcastByQuery(podcasts, "weather"));

        JSONObject videoFeed = fetchJson(config.getVideoPodcastItem().url);
        TreeMap<String, ArrayList<Podcast>> videos = Podcast.parseDefaultCategoryMap(videoFeed);
        // The keys are not in alphabetical order, because the TreeMap's comparator keeps the
        // feed's order.
        assertEquals(Arrays.asList("Live sessions", "Backstage"), keys(videos));
        VideoPodcast part = videos.get("Backstage").get(0).getVideoPodcasts().get(2);
        assertEquals("Backstage #1 part 3", part.title);
        assertEquals(server.getBaseUrl() + "/stream/video/backstage-1-3.m3u8", part.url);
        // a feed without main categories is read as the main category "default"
        assertEquals(keys(videos), keys(Podcast.parseMainCategoryMap(videoFeed).get("default")));

        // Java serialization keeps the map with its comparator
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(videos);
        }
        @SuppressWarnings("unchecked")
        TreeMap<String, ArrayList<Podcast>> restoredVideos = (TreeMap<String, ArrayList<Podcast>>)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The restored map is a new object, and reading back the feed order of its keys shows the
        // order still holds after serialization.
        assertNotSame(videos, restoredVideos);
        assertEquals(Arrays.asList("Live sessions", "Backstage"), keys(restoredVideos));
        assertEquals(videos.get("Backstage"), restoredVideos.get("Backstage"));
    }

    @Test
    public void bannersAndFrequenciesFromTheirFeeds() throws Exception {
        RadioResult config = config();
        JSONObject feed = fetchJson(config.getBannerUrl());
        ArrayList<RadioBanner> home = RadioBanner.parseHomeBanners(feed);
        // The same banner feed gives two separate lists, the home banners and the item banners.
        ArrayList<RadioBanner> items = RadioBanner.parseItemBanners(feed);
        assertEquals(2, home.size());
        assertEquals(3, items.size());
        assertEquals(server.getBaseUrl() + "/images/banner-2.png", items.get(1).imageUrl);
        assertEquals(server.getBaseUrl() + "/pages/shop.html", items.get(1).link);
        assertEquals(Integer.valueOf(8), items.get(1).timer);
        JSONObject wrapped = new JSONObject().put("result", feed);
        // Feeds wrapped under "result" parse to equal lists for both kinds of banner.
        assertEquals(home, RadioBanner.parseHomeBanners(wrapped));
        assertEquals(items, RadioBanner.parseItemBanners(wrapped));
        // entries without an image or a link are left out
        ArrayList<RadioBanner> valid = RadioBanner.parseHomeBanners(new JSONObject("{\"home\":[{\"image_url\":\"\",\"link\":\"l\"},"
                + "{\"image_url\":\"a.png\"},{\"image_url\":\"b.png\",\"link\":\"l\"}]}"));
        assertEquals(1, valid.size());
        assertEquals("b.png", valid.get(0).imageUrl);
        // Of the three entries only the one with both an image and a link is kept, and a missing
        // timer becomes 0.
        assertEquals(Integer.valueOf(0), valid.get(0).timer);

        ArrayList<RadioFrequency> frequencies = RadioFrequency.parseFrequencies(fetchJson(config.getFrequenciesItem().url));
        assertEquals(5, frequencies.size());
        assertEquals("Milano", frequencies.get(1).description);
        assertEquals("98.2 FM", frequencies.get(1).frequency);
        // An entry with only "freq" makes parsing throw a JSONException instead of being skipped.
        assertThrows(JSONException.class, () -> RadioFrequency.parseFrequencies(new JSONObject("{\"result\":[{\"freq\":\"1\"}]}")));
    }

    @Test
    public void aConfigWithoutLiveViewsHasNoDefaultMediaItem() throws Exception {
        config();
        // The config for id "456" is taken as text so that its view type names can be rewritten.
        String text = fetchJson(Localization.getRadioUrl("456")).toString();
        // Renaming the AudioLive and VideoLive types to Html leaves the config with no live views
        // at all.
        RadioResult noLive = RadioResult.Builder.fromJson(new JSONObject(text.replace("\"AudioLive\"", "\"Html\"")
                .replace("\"VideoLive\"", "\"Html\""))).build();
        assertNull(noLive.getDefaultMediaItem());
        // With no default item, the default audio cover URL is an empty string, not null.
        assertEquals("", noLive.getDefaultAudioCoverUrl());
    }

    @Test
    public void feedItemsWithoutAnArtistAreLeftOutAndTheirSongsTakeAnArtistPhoto() throws Exception {
        ArrayList<Song> items = Song.parseSongs(new JSONObject("{\"items\":[{\"title\":\"Radio Demo jingle\"},{\"title\":\"Luna Park - Summer Lights\"}]}"));
        // The jingle title has no " - " to split an artist from, so only the second item is kept.
        assertEquals(1, items.size());
        assertEquals("Summer Lights", items.get(0).title);
        assertEquals("photo.png", items.get(0).withArtistPhotoUrl("photo.png").coverUrl);
    }

    @Test
    public void aFeedWithoutItemsIsReadAsTheMainCategoryDefault() throws Exception {
        JSONObject flat = fetchJson(config().getSecondJsonFeedItem().url);
        // The flat feed's categories are read in feed order under the main category "default".
        assertEquals(Arrays.asList("Interviews", "Links"), keys(Podcast.parseMainCategoryMap(flat).get("default")));
    }
}
