/*
 * Calls XimalayaTask's static look-ups and runs one AlbumsBrowse task, turning what each callback
 * receives into a string in a list and waiting on it with await, which idles the main looper while
 * the task threads run. The first test checks track, radio and album-search results in call order.
 * The second runs the same album browse three times to show that a stored copy reaches onCache
 * before the network answer, and that a different sort argument gets its own cache entry.
 */
package com.quavitia.source.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** XimalayaTask against the catalogue stand-in (com.quavitia.api.Ximalaya in stubs/java). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XimalayaTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The look-ups PoxyService and the queue make for a playing ximalaya item. */
    @Test
    public void metadataLookupsForAPlayingItem() {
        final List<String> got = new ArrayList<>();
        // Each look-up waits for its result before the next one starts, so the list holds the
        // results in call order.
        XimalayaTask.getTrackInfo(app, "2302", sound(got));
        await(() -> got.size() == 1);
        XimalayaTask.getRadioInfo(app, "71", sound(got));
        await(() -> got.size() == 2);
        XimalayaTask.getSearchAlbum(app, "雾城", 1, 20, new CCallBack<XimalayBean.AlbumsInfo>() {
            @Override
            public void onFinish(XimalayBean.AlbumsInfo data) {
                got.add(data.total_count + " " + data.albums.get(0).album_title);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> got.size() == 3);
        // In the radio's entry, null is its duration.
        assertEquals("[0 ximalaya_0_2302 稻香 小周音乐台 242, 2 ximalaya_2_71 广东新闻台 广东早新闻 null, 1 雾城疑案]",
                got.toString());
    }

    /** A stored copy goes to onCache before the network answer; the key holds every argument, the sort order too. */
    @Test
    public void cacheThenNetworkKeyedByEveryArgument() {
        final List<String> calls = new ArrayList<>();
        // Album 1002 is browsed with the sort argument changed between runs. The first "asc" run
        // has no stored copy, so it gives only net. The second gets cache, then net. "desc" is a
        // new key, so it gives only net, with a different first track.
        for (String sort : new String[]{"asc", "asc", "desc"}) {
            final int before = calls.size();
            new XimalayaTask<>(app, XimalayaTask.Method.AlbumsBrowse, new CCallBack<XimalayBean.AlbumDetail>() {
                @Override
                public void onCache(XimalayBean.AlbumDetail d) {
                    calls.add("cache " + d.tracks.get(0).track_title);
                }

                @Override
                public void onFinish(XimalayBean.AlbumDetail d) {
                    calls.add("net " + d.tracks.get(0).track_title);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), "1002", sort, "1", "2");
            // Waits for a new net entry, because a cache entry alone arrives before the task
            // finishes.
            await(() -> calls.size() > before && calls.get(calls.size() - 1).startsWith("net"));
        }
        assertEquals("[net 夜半钟声 钟声初响, cache 夜半钟声 钟声初响, net 夜半钟声 钟声初响, net 夜半钟声 尾声]",
                calls.toString());
    }

    /**
     * Formats type, sn, name, artist and duration; failures are ignored, so a failing look-up
     * surfaces as a timeout in await.
     */
    private static CCallBack<SonaSound> sound(final List<String> got) {
        return new CCallBack<SonaSound>() {
            @Override
            public void onFinish(SonaSound s) {
                got.add(s.getType() + " " + s.getSn() + " " + s.getName() + " " + s.getArtistname() + " " + s.getDuration());
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        };
    }

    /** Runs the main looper until the condition holds; the task's thread needs real time. */
    public static void await(BooleanSupplier condition) {
        // Up to 500 rounds of idling and sleeping 20 ms, about 10 s of real time; an interrupt is
        // rethrown unchecked because BooleanSupplier-based polling cannot declare it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
