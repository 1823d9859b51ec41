/*
 * Tests the Xiami data path: XiamiTask delivers a cached answer first and then the network answer,
 * and WebServiceImpl turns each Xiami JSON response into entity lists. Task results arrive through
 * CCallBack on the main looper, so every async test polls with waitFor, which keeps idling that
 * looper. The first test leans on its own earlier call: the first run leaves an empty cache, and
 * the second run finds the entry the test has just written.
 */
package sona.source.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import arn.utils.ACache;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.xiami.XiamiBean;
import com.quavitia.source.task.XiamiTask;
import com.torvato.foundation.xiami.XiamiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.utils.WebServiceImpl;

/** The rules the xiami pages rest on: XiamiTask's cache-then-network order, WebServiceImpl's parsing. */
@RunWith(RobolectricTestRunner.class)
public class XiamiRulesTest {

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 seconds in all, and idles the main looper
     * each round so that posted callbacks can run.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition that comes true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    @Test
    public void taskPublishesTheCacheFirstThenTheAnswerAndKeepsTheAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        // Each callback adds a string to events, so both the order and the song count of every
        // delivery can be asserted.
        CCallBack<XiamiBean.RankSongs> callBack = new CCallBack<XiamiBean.RankSongs>() {
            @Override
            public void onCache(XiamiBean.RankSongs data) {
                events.add("cache " + data.userGetResponse.data.songs.size());
            }

            @Override
            public void onFinish(XiamiBean.RankSongs data) {
                events.add("finish " + data.userGetResponse.data.songs.size());
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add("failure");
            }
        };
        // first run: nothing cached, so only the answer (the UK chart has 5 songs)
        XiamiTask.getUkSongs(context, null, callBack);
        waitFor(() -> events.size() == 1);
        // The network answer for the UK chart reports 5 songs.
        assertEquals("finish 5", events.get(0));
        // a stale entry under the task's key is shown first, then replaced by the answer
        ACache cache = ACache.get(context, "xiami");
        // The cache key is the API method, a comma, then the type argument; the one-song JSON
        // stored here is what onCache reports on the next run.
        cache.put("alibaba.xiami.api.rank.songs.gettype,uk",
                "{\"user_get_response\":{\"data\":{\"songs\":[{\"song_id\":1,\"name\":\"old\"}]}}}");
        XiamiTask.getUkSongs(context, null, callBack);
        // Three events in all: the cache and finish events of the second run come after the first
        // run's finish.
        waitFor(() -> events.size() == 3);
        assertEquals("cache 1", events.get(1));
        assertEquals("finish 5", events.get(2));
        // The network answer has replaced the stale one-song entry under the same key, so a title
        // from the answer is now in the cache.
        assertTrue(cache.getAsString("alibaba.xiami.api.rank.songs.gettype,uk").contains("Harbour Wall"));
    }

    /** A chart's songs are paged by the call's limit and page, as the other lists are (the billboard has 6). */
    @Test
    public void chartSongsArePagedByLimitAndPage() {
        String[] out = new String[1];
        XiamiClient client = new XiamiClient();
        // Names and values are parallel arrays, and the raw reply is written into out[0].
        client.request("alibaba.xiami.api.rank.songs.get", new String[]{"type", "limit", "page"}, new String[]{"billboard", "4", "2"}, out);
        client.close();
        // With 6 billboard songs and a limit of 4, page 1 holds songs 1 to 4 and page 2 holds the
        // remaining 2.
        assertEquals(2, new WebServiceImpl().getBaseSong(out[0], -1).size());
    }

    @Test
    public void soundDetailResolvesAPlayingItemOfThisSource() throws Exception {
        final SonaSound[] got = new SonaSound[1];
        XiamiTask.getSoundDetail(RuntimeEnvironment.getApplication(), "110", new CCallBack<SonaSound>() {
            @Override
            public void onFinish(SonaSound data) {
                got[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // onFailure records nothing, so a failed lookup shows up here only as a timeout.
        waitFor(() -> got[0] != null);
        assertEquals("晚风吹过", got[0].getName());
        assertEquals("林晓风", got[0].getArtistname());
        // Only the image file name at the end of the cover URL is checked.
        assertTrue(got[0].getCover().endsWith("album_15_4.jpg"));
    }

    @Test
    public void webServiceImplReadsTheResponseShapes() {
        WebServiceImpl parser = new WebServiceImpl();
        // the total travels on the first album only; a missing top key gives null
        ArrayList<XiamiAlbum> albums = parser.getAlbums("{\"user_get_response\":{\"data\":{\"total_number\":57,"
                + "\"albums\":[{\"album_id\":3,\"album_name\":\"A\"},{\"album_id\":4,\"album_name\":\"B\"}]}}}");
        assertEquals(2, albums.size());
        // The total_number of 57 is set on the first album only.
        assertEquals(57, albums.get(0).getCount());
        // Later albums keep a count of 0.
        assertEquals(0, albums.get(1).getCount());
        // Without user_get_response the result is null, not an empty list.
        assertNull(parser.getAlbums("{\"other\":{}}"));
        // play_seconds wins over length unless it is 0; album_logo fills an empty logo
        ArrayList<ActSong> songs = parser.getBaseSong("{\"user_get_response\":{\"data\":{\"songs\":["
                + "{\"song_id\":7,\"play_seconds\":0,\"length\":215,\"logo\":\"\",\"album_logo\":\"x_1.jpg\"},"
                + "{\"song_id\":8,\"play_seconds\":180,\"length\":215}]}}}", -1);
        // play_seconds is 0, so length gives the duration of 215.
        assertEquals(215, songs.get(0).getDuration());
        // The empty logo is replaced by album_logo.
        assertEquals("x_1.jpg", songs.get(0).getLogo());
        // A nonzero play_seconds of 180 is used instead of length.
        assertEquals(180, songs.get(1).getDuration());
        // search results sit one level deeper, under songs.data; num caps the count
        assertEquals(1, parser.searchSong("{\"user_get_response\":{\"data\":{\"songs\":{\"data\":"
                + "[{\"song_id\":1},{\"song_id\":2}]}}}}", 1).size());
        // Genres sit under a second genres key, and cn_name becomes the name.
        assertEquals("流行", parser.getMusicStyles("{\"alibaba_xiami_api_tag_genrelist_get_response\":{\"data\":"
                + "{\"genres\":{\"genres\":[{\"id\":1,\"cn_name\":\"流行\"}]}}}}").get(0).getName());
    }
}
