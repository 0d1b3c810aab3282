/*
 * Checks that the app's start-up and the Localization URL builders reach the test station API and
 * that the app reads its answers correctly. Each test first waits for the app's start-up through
 * awaitInit from AppTestBase. One test drives a MaxMind fetch by hand and then restores the static
 * field it changes, so later tests see the same state as after a normal start. Another builds a
 * song-info URL from text full of URL-special characters and expects the same text back.
 */
package app.integrations;

import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaApplication.InitStatus;

import org.junit.Test;

import java.lang.reflect.Field;

import app.radio.model.RadioResult;
import app.radio.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Localization's URLs lead to the station API (here the stand-in server), whose answers the app reads. */
public class LocalizationTest extends AppTestBase {

    @Test
    public void configAndWasKeyAreFetchedAtTheStart() throws Exception {
        assertEquals(InitStatus.DONE, awaitInit());
        assertEquals("Radio Demo", RadioTelveniaApplication.getRadioResult().getNameOnDevice());
        // A station id with a space and an ampersand still gives a config whose banner URL points
        // at the test server's feeds.
        RadioResult direct = RadioResult.Builder.fromJson(fetchJson(Localization.getRadioUrl("a b&c"))).build();
        assertEquals(server.getBaseUrl() + "/feeds/banners.json", direct.getBannerUrl());
        // the config has a view with Was set, so the start keeps the WAS key fresh
        assertTrue(await(() -> "stand-in-was-key".equals(RadioTelveniaApplication.wasKey), 20000));
    }

    @Test
    public void maxMindRecordOfTheCallerTellsItsRegion() throws Exception {
        awaitInit();
        // the config's stream is not geo-restricted, so the start leaves MaxMind out: keep it so for the tests after
        Field data = RadioTelveniaApplication.class.getDeclaredField("maxMindData");
        data.setAccessible(true);
        // The value is saved by reflection because the field is private and static, so the finally
        // block can put it back even if an assertion fails.
        Object before = data.get(null);
        try {
            // initStatus is set to PROGRESS first, so the await below can tell when the fetch has
            // finished and set a different status.
            RadioTelveniaApplication.initStatus = InitStatus.PROGRESS;
            RadioTelveniaApplication.fetchMaxMind(app());
            assertTrue(await(() -> RadioTelveniaApplication.initStatus != InitStatus.PROGRESS, 20000));
            assertEquals(InitStatus.DONE, RadioTelveniaApplication.initStatus);
            // The caller is on the same machine, so the record's IP is the loopback address and
            // the expected region is "IT".
            assertEquals("127.0.0.1", RadioTelveniaApplication.getMaxMindData().getJSONObject("traits").getString("ip_address"));
            assertEquals("IT", RadioTelveniaApplication.getMaxMindData().getJSONObject("country").getString("iso_code"));
            assertTrue(Localization.isEuRegion());
        } finally {
            data.set(null, before);
        }
    }

    @Test
    public void songInfoIsLookedUpByArtistAndTitle() throws Exception {
        awaitInit();
        String artist = "Marta Riva & Co";
        // The title contains ?, /, #, % and accented letters, which all need escaping in a URL, so
        // getting it back unchanged shows the query was built correctly.
        String title = "Più forte? Sì/No #1 100%";
        Song song = Song.fromJsonFlag(fetchJson(Localization.buildSongInfoUrl(artist, title, "1001")), false);
        assertEquals(artist, song.artist);
        assertEquals(title, song.title);
        assertEquals("Demo Album", song.album);
        assertEquals(server.getBaseUrl() + "/images/cover.png", song.coverUrl);
        assertEquals(server.getBaseUrl() + "/images/artist.png", song.artistPhotoUrl);
        assertEquals("3", song.curPosition);
        assertTrue(song.success);
    }
}
