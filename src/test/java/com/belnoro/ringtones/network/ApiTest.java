/*
 * Calls each endpoint of the Api through the app's own Retrofit instance against StubServer and
 * checks what comes back. Together the tests cover list order and media-type filters, category and
 * id filters, case-insensitive search, the like counter, user lookup, an upload followed by its
 * listing and download, and plain HttpURLConnection requests to the media hosts. Some tests change
 * the server's data (a like, an upload), so each one reads the values it compares from the server
 * just before it changes them.
 */
package com.belnoro.ringtones.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The app's calls of its server, made as the app makes them, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * The same singleton the app uses, so requests carry whatever base URL and client settings the
     * app gives them.
     */
    private final Api api = RetrofitBuilder.getInstance().getApi();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, so every call has a server to answer it.
        StubServer.ensureStarted();
    }

    @Test
    public void listsComeByMediaTypeOrderAndCategory() throws Exception {
        List<MediaModel> popular = api.getPopularTones().execute().body();
        assertTrue(popular.size() > 5);
        for (int i = 0; i < popular.size(); i++) {
            assertEquals("a", popular.get(i).getMedia_type());
            // Popular tones come ordered by their liked count, highest first; equal counts are
            // allowed next to each other.
            assertTrue(i == 0 || popular.get(i - 1).getLiked() >= popular.get(i).getLiked());
        }
        // as the premium marimba list asks for category 25 (RingtonesViewModel.loadPremiumTones)
        List<MediaModel> marimba = api.getCategoryTones("(media_type='pa' or media_type='a') and (category='25.0' or category='25')").execute().body();
        // Of the four tones in category 25, three are of media type "pa" and one is "a", so the
        // filter must admit both types.
        assertEquals(4, marimba.size());
        assertTrue(marimba.stream().allMatch(tone -> tone.getCategory().equals("25")));
        assertEquals(3, marimba.stream().filter(tone -> tone.getMedia_type().equals("pa")).count());
    }

    @Test
    public void favouritesComeByIdAndSearchMatchesPartOfTheName() throws Exception {
        List<MediaModel> wallpapers = api.getNewestWallpapers().execute().body();
        Set<Long> ids = new HashSet<>(Arrays.asList(wallpapers.get(0).getId(), wallpapers.get(3).getId()));
        // The filter is the SQL-like text the server evaluates: with ids 5 and 9 it reads "id in
        // (5,9)".
        List<MediaModel> favourites = api.getFavorites("id in (" + wallpapers.get(0).getId() + "," + wallpapers.get(3).getId() + ")").execute().body();
        assertEquals(ids, favourites.stream().map(MediaModel::getId).collect(Collectors.toSet()));

        // The query is upper case while the expected names are not, so the match ignores case and
        // matches any part of the name.
        List<MediaModel> found = api.searchQuery("BELL").execute().body();
        assertEquals(new HashSet<>(Arrays.asList("Morning Bells", "Marimba Bells", "Concert Bells", "Bell Tower")),
                found.stream().map(MediaModel::getFile_name).collect(Collectors.toSet()));
    }

    @Test
    public void aLikeRaisesTheCounter() throws Exception {
        MediaModel tone = api.getPopularTones().execute().body().get(2);
        // The column name and the increment go as separate arguments; the liked value read before
        // the call is the base for the expected count.
        api.update(tone.getId() + "", "liked", "1").execute();
        assertEquals(tone.getLiked() + 1, api.getFavorites("id in (" + tone.getId() + ")").execute().body().get(0).getLiked());
    }

    @Test
    public void usersAreLookedUpById() throws Exception {
        List<UserModel> known = api.getUser("ana@example.com").execute().body();
        assertEquals(1, known.size());
        assertEquals("ana.png", known.get(0).getImage());
        assertTrue(api.getUser("nobody@example.com").execute().body().isEmpty());
    }

    @Test
    public void anUploadIsListedAndServed() throws Exception {
        byte[] sound = "a recorded whistle".getBytes("UTF-8");
        // The form fields and the file body go up in one multipart request; the user email is what
        // the listing below filters on.
        api.addRecord("Whistle", "a", "dan@example.com", "2", "whistle", "18", "1000", "n",
                RequestBody.create(MediaType.parse("audio/wav"), sound)).execute();
        List<MediaModel> mine = api.getUserWallpapers("media_type='a'  and user='dan@example.com'").execute().body();
        assertEquals(1, mine.size());
        assertEquals("Whistle", mine.get(0).getFile_name());
        // The listed url holds only the file's path under the audio folder, so the test prefixes
        // the host and folder to download the same bytes it uploaded.
        assertArrayEquals(sound, api.download("http://media.example/sets/audio/" + mine.get(0).getUrl()).execute().body().bytes());
    }

    @Test
    public void mediaHostsAnswerHttpUrlConnectionOverHttpAndHttps() throws Exception {
        // ExoPlayer's DefaultHttpDataSource connects with HttpURLConnection
        for (String url : new String[] {"http://audio-cdn.example/sets/audio/boing.wav", "https://ringtones.example/srv/users/ana.png"}) {
            // One http and one https address must both answer 200 to a bare HttpURLConnection,
            // which is how the player's data source reaches them.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10_000);
            assertEquals(200, connection.getResponseCode());
        }
    }
}
