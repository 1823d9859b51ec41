/*
 * Runs the source tasks (DoubanTask, QingtingTask, ChameleonTask, GetMiguSongInfo, SpotifyTask)
 * and CustomStyle's URL handling against OnlineHost, whose base address start() stores for
 * building the expected URLs. Each task reports to a Got callback, which records cached, finished
 * and failed results; its await idles the main looper until onFinish or onFailure arrives. Spotify
 * requests go through the spotify helper, and those that need a token come after login(), which
 * reads the login URL, sends its state back in a callback URL and checks that the exchanged token
 * is stored.
 */
package com.quavitia.source.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import arn.utils.JsonParse;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.server.entity.CustomStyle;
import com.quavitia.source.bean.ChameleonBean;
import com.quavitia.source.bean.SpotifyBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;

import stubs.hosts.online.OnlineHost;

/** The other online sources (douban, qingting, chameleon, migu, spotify) and the backend's file browse (a plain Application gives the tasks their context). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineSourcesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String host;

    /** What a task hands its callback. */
    static class Got<T> extends CCallBack<T> {
        /**
         * onCache may run before the network result, so every cached value is kept in arrival
         * order.
         */
        final List<T> cached = new ArrayList<>();
        T finished;
        /**
         * Boxed so that null means no failure was reported.
         */
        Integer failed;
        boolean done;

        @Override public void onCache(T t) { cached.add(t); }
        @Override public void onFinish(T t) { finished = t; done = true; }
        @Override public void onFailure(int no, String msg) { failed = no; done = true; }

        /**
         * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s of real time;
         * only onFinish or onFailure end the wait, never onCache alone.
         */
        Got<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("callback reached", done);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        host = OnlineHost.start();
    }

    /**
     * Each call runs on a new cached thread pool; T is whatever the caller expects in finished,
     * and nothing checks it.
     */
    private <T> Got<T> spotify(SpotifyTask.Method method, String... params) throws InterruptedException {
        Got<T> got = new Got<>();
        new SpotifyTask<>(ctx, method, got).executeOnExecutor(Executors.newCachedThreadPool(), params);
        return got.await();
    }

    /** The login a user does in the browser: the callback URL carries the login URL's state and a code. */
    private String login() throws InterruptedException {
        String url = this.<String>spotify(SpotifyTask.Method.GetLoginUrl).finished;
        // Takes everything after "state=" (six characters), so the state must be the login URL's
        // last parameter.
        String state = url.substring(url.indexOf("state=") + 6);
        // Builds the callback URL the way a browser would return it, echoing the state and adding
        // a code.
        Got<String> token = spotify(SpotifyTask.Method.ExchangeToken, "sona://spotify/callback?code=4sQ&state=" + state);
        assertNull("a successful exchange reports no failure", token.failed);
        // The token the exchange returns is the same one getToken reads back from the context.
        assertEquals(token.finished, SpotifyTask.getToken(ctx));
        return token.finished;
    }

    @Test
    public void resolvesThePlayingItemOfEachSource() throws Exception {
        Got<SonaSound> douban = new Got<>();
        DoubanTask.getDoubanChannel(ctx, "153", douban);
        SonaSound s = douban.await().finished;
        // The sn joins the source name, a number and the channel id.
        assertEquals("douban_1_153 工作学习 安静的背景音乐", s.getSn() + " " + s.getName() + " " + s.getArtistname());

        Got<SonaSound> song = new Got<>();
        QingtingTask.getSongDetail(ctx, "7301", song);
        s = song.await().finished;
        assertEquals("qingting_0_7301 音乐早餐 音乐 1005", s.getSn() + " " + s.getName() + " " + s.getArtistname() + " " + s.getBelongalbumid());
        // The cover URL is built on the host from the album id, 1005.
        assertEquals(host + "/cover/qingting_1005.jpg", s.getCover());

        Got<SonaSound> radio = new Got<>();
        QingtingTask.getRadioDetail(ctx, "386", radio);
        s = radio.await().finished;
        assertEquals("qingting_2_386 中国之声 FM106.1", s.getSn() + " " + s.getName() + " " + s.getArtistname());

        Got<ChameleonBean.IndexData> fm = new Got<>();
        ChameleonTask.getChameleonFMSongs(ctx, "7", fm);
        // The channel holds two entries; covert turns the second one into a SonaSound keyed by
        // channel 7.
        ChameleonBean.IndexData.DATAEntity data = fm.await().finished.DATA;
        assertEquals(2, data.COUNT);
        s = ChameleonBean.covert("7", data.LIST.get(1));
        assertEquals("chameleon_1_7 Street Lamps " + host + "/fm/7/lamps.mp3", s.getSn() + " " + s.getName() + " " + s.getLink());

        Got<SonaSound> migu = new Got<>();
        GetMiguSongInfo.getMiguSongInfo(ctx, host + "/music/9394741.mp3", migu);
        s = migu.await().finished;
        // The lookup is keyed by the song's URL, and the sn carries a longer id than the number in
        // that URL.
        assertEquals("migu_0_600902000009394741 后来 刘若英 " + host + "/order/cover/9394741.jpg",
                s.getSn() + " " + s.getName() + " " + s.getArtistname() + " " + s.getCover());

        // Track info needs a stored token, so the login comes first.
        login();
        Got<SonaSound> track = new Got<>();
        SpotifyTask.getTrackInfo(ctx, "tr_04", track);
        s = track.await().finished;
        // Here the sn is "spotify" followed directly by the track id, with no separator.
        assertEquals("spotifytr_04 Harbour Lights North Harbour 214000", s.getSn() + " " + s.getName() + " " + s.getArtistname() + " " + s.getDuration());
        assertEquals("https://i.scdn.co/image/al_single_640", s.getCover());
    }

    @Test
    public void spotifyCallsAfterLogin() throws Exception {
        String token = login();
        SpotifyBean.Get_a_List_of_Categories categories = this.<SpotifyBean.Get_a_List_of_Categories>spotify(SpotifyTask.Method.Categories).finished;
        assertEquals(3, categories.categories.items.size());
        assertEquals("https://i.scdn.co/image/pop_640", categories.categories.items.get(0).getIcon());
        SpotifyBean.Get_a_Category_s_Playlists pop = this.<SpotifyBean.Get_a_Category_s_Playlists>spotify(SpotifyTask.Method.CategoriesPlayList, "pop").finished;
        assertEquals("Morning Commute", pop.playlist.items.get(1).name);
        assertEquals("al_single", this.<SpotifyBean.Get_a_List_of_New_Releases>spotify(SpotifyTask.Method.NewRELEASEES).finished.albums.items.get(1).id);
        assertEquals("pl_evening", this.<SpotifyBean.Get_a_List_of_Featured_Playlists>spotify(SpotifyTask.Method.ChartsPlaylists).finished.playlists.items.get(1).id);
        assertEquals(3, this.<SpotifyBean.Get_an_Album_s_Tracks>spotify(SpotifyTask.Method.AlbumsTracks, "al_first").finished.total);
        // Some methods finish with a bean, others with the raw JSON string, which is parsed here.
        assertEquals("Tides", JsonParse.parse(this.<String>spotify(SpotifyTask.Method.AlbumsInfo, "al_tides").finished, SpotifyBean.Get_an_Album.class).name);
        assertEquals("North Harbour", JsonParse.parse(this.<String>spotify(SpotifyTask.Method.ArtistsInfo, "ar_north").finished, SpotifyBean.Get_an_Artist.class).name);
        assertEquals("al_tides", JsonParse.parse(this.<String>spotify(SpotifyTask.Method.ArtistsAlbums, "ar_north", "album").finished,
                SpotifyBean.Get_an_Artist_s_Albums.class).items.get(0).id);
        assertEquals("tr_04", JsonParse.parse(this.<String>spotify(SpotifyTask.Method.ArtistsTopTracks, "ar_north").finished,
                SpotifyBean.Get_an_Artist_s_Top_Tracks.class).tracks.get(0).id);
        assertEquals(2, JsonParse.parse(this.<String>spotify(SpotifyTask.Method.ArtistsRelatedArtists, "ar_north").finished,
                SpotifyBean.Get_an_Artist_s_Related_Artists.class).artists.size());
        // GetAPlaylistTracks takes a user and a playlist id.
        assertEquals("Slow Return", this.<SpotifyBean.Get_a_Playlist_s_Tracks>spotify(SpotifyTask.Method.GetAPlaylistTracks, "lena", "pl_evening")
                .finished.items.get(0).track.name);
        assertEquals("Morning Glass", this.<SpotifyBean.TracksItem>spotify(SpotifyTask.Method.GetATrack, "tr_01").finished.name);
        assertNotEquals("each call refreshed the stored token", token, SpotifyTask.getToken(ctx));
    }

    @Test
    public void fileBrowseGivesTheBackendFile() throws Exception {
        // A relative logourl becomes a file-browse URL on the host with the path percent-encoded,
        // while the absolute abouturl is kept as given.
        CustomStyle style = JsonParse.parse("{\"status\":true,\"dataObj\":{\"logourl\":\"/upload/style/logo.png\",\"abouturl\":\"http://cdn.example/a.html\","
                + "\"liblist\":[{\"code\":\"x\",\"pageurl\":\"native\"}]}}", CustomStyle.class);
        String logo = style.dataObj.getLogourl();
        assertEquals(host + "/server/file/browse?path=%2Fupload%2Fstyle%2Flogo.png", logo);
        // Fetches the file to check that the host serves it; the \A delimiter makes Scanner read
        // the whole stream as one token.
        try (InputStream in = new URL(logo).openStream()) {
            assertEquals("logo of the branded app", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals("http://cdn.example/a.html", style.dataObj.getAboutUrl());
        assertEquals("native", style.dataObj.liblist.get(0).getPageurl());
        // A field absent from the JSON reads as null.
        assertNull(style.dataObj.getStarturl());
    }

    /** Cache first (onCache), then the network; nothing from either is a failure. */
    @Test
    public void sourceTaskServesCacheThenNetworkAndFailsOnUnknownId() throws Exception {
        Got<SonaSound> first = new Got<>(), again = new Got<>(), unknown = new Got<>();
        QingtingTask.getRadioDetail(ctx, "1005", first);
        // The first request has nothing stored yet.
        assertTrue(first.await().cached.isEmpty());
        QingtingTask.getRadioDetail(ctx, "1005", again);
        // The second request gets the stored copy through onCache and still finishes from the
        // network.
        assertEquals("音乐之声", again.await().cached.get(0).getName());
        assertEquals("qingting_2_1005", again.finished.getSn());
        DoubanTask.getDoubanChannel(ctx, "99", unknown);
        // An unknown channel id ends in onFailure with this code, and finished stays null.
        assertEquals(Integer.valueOf(-80000002), unknown.await().failed);
        assertNull(unknown.finished);
    }

    /** Without a token every call but the login ones fails with 3; a foreign state is refused; GetUrlMsg follows a page link. */
    @Test
    public void spotifyTokenRules() throws Exception {
        assertEquals(Integer.valueOf(3), spotify(SpotifyTask.Method.GetATrack, "tr_01").failed);
        String url = this.<String>spotify(SpotifyTask.Method.GetLoginUrl).finished;
        // The login URL's state begins with "sona".
        assertTrue(url.contains("state=sona"));
        // A state that does not match the login URL's state finishes nothing and stores no token.
        Got<String> forged = spotify(SpotifyTask.Method.ExchangeToken, "sona://spotify/callback?code=4sQ&state=other");
        assertNull(forged.finished);
        assertNull(SpotifyTask.getToken(ctx));
        login();
        // GetUrlMsg fetches a whole URL, here the categories page at offset 2; it is the last
        // page, so next is null.
        String page2 = this.<String>spotify(SpotifyTask.Method.GetUrlMsg, "https://api.spotify.com/v1/browse/categories?offset=2&limit=2").finished;
        SpotifyBean.Category c = JsonParse.parse(page2, SpotifyBean.Get_a_List_of_Categories.class).categories;
        assertEquals("jazz", c.items.get(0).id);
        assertNull(c.next);
    }
}
