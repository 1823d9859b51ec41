/*
 * Drives the xiami pages inside Robolectric. home starts ComFragActivity hosting XiamiMain, and
 * open builds whichever activity class the last started intent names, so each click leads to a
 * real next page. Tests wait with waitFor until sections or adapters reach expected counts, then
 * click on. Only the first test starts SPlayService and PoxyService and picks a speaker, so songs
 * it plays reach the first speaker's queue.
 */
package sona.source.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static sona.source.xiami.XiamiRulesTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.service.PoxyService;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.splay.service.SPlayService;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import sona.source.xiami.adapter.ArtistDetailAdapter;
import sona.source.xiami.entity.Content;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.widgets.RefreshLoadLayout;
import sona.source.xiami.ui.XiamiEnMain;
import sona.source.xiami.ui.XiamiMain;
import stubs.hosts.speaker.Speakers;

/** The xiami pages' jobs, from XiamiMain (hosted by ComFragActivity) against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiamiPagesTest {

    /**
     * The address of the first speaker, used to select it and to read its queue and now-playing
     * entry.
     */
    private static final String SPEAKER = Speakers.start().get(0).ip;
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Intent intent) throws Exception {
        assertNotNull("no page was opened", intent);
        // Builds the class named in the intent's component, so any Activity subclass works; with
        // no started intent, the assertion fails with a message.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private Intent next() {
        // May return null when nothing was started; open turns that into a failed assertion.
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity home() throws Exception {
        ComFragActivity.startMe(Robolectric.buildActivity(Activity.class).setup().get(), XiamiMain.class.getName(), null);
        return open(next());
    }

    /** The XiamiEnMain section whose heading is title, once it is shown. */
    private static View section(Activity home, String title) {
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.ll_main_container);
        // A missing container makes the loop end at once and return null, so waitFor can poll
        // before the home page is built.
        for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
            View s = sections.getChildAt(i);
            // contentEquals compares the title against the TextView's CharSequence without
            // converting it to a String first.
            if (title.contentEquals(((TextView) s.findViewById(R.id.tv_recommend)).getText())) return s;
        }
        return null;
    }

    private static int rows(AdapterView<?> list) {
        // 0 when the adapter is not set yet, so polls on a fresh page do not throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Charts → a chart's full list; play one, play all: the songs reach the speaker's queue. */
    @Test
    public void chartsOpenTheirFullListAndPickedSongsReachTheSpeaker() throws Exception {
        // the speaker page (SonaMainActivity) starts these services and picks a speaker; done here as it would
        Speakers.start();
        Robolectric.buildService(SPlayService.class).create().startCommand(0, 1);
        Robolectric.buildService(PoxyService.class).create().startCommand(0, 1);
        waitFor(() -> SPlaySocketManager.instance().getDeviceFromAllDevices(SPEAKER) != null);
        ProtocolVersion.setCurrentDeviceProtocolSplay();
        // Points the pages' play requests at the first speaker over Splay, as the speaker page
        // would after picking it.
        PoxyService.setDeviceIp(app, SPEAKER);

        final Activity home = home();
        waitFor(() -> section(home, "Billboard") != null && section(home, "UK Charts") != null);
        assertEquals("Harbour Wall", text(section(home, "UK Charts"), R.id.tv_name_1));
        // The more link of a chart section opens that chart's full list.
        section(home, "Billboard").findViewById(R.id.rl_recommend_more).performClick();
        Activity chart = open(next());
        final ListView list = (ListView) chart.findViewById(R.id.base_contentlist);
        waitFor(() -> rows(list) == 6);
        // Clicking row 2 plays that song; the wait below reads the id the speaker reports as now
        // playing.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> Speakers.get(SPEAKER).nowPlaying() != null
                && "104".equals(Speakers.get(SPEAKER).nowPlaying().optString("id")));
        // The mode button plays the whole chart, so all six songs land in queue 0.
        chart.findViewById(R.id.base_refreshload_modebtn).performClick();
        waitFor(() -> Speakers.get(SPEAKER).queue(0).size() == 6);
    }

    @Test
    public void artistsByTypeLeadToHotSongsAlbumsAndDetails() throws Exception {
        final Activity home = home();
        waitFor(() -> section(home, "Artists") != null);
        View artists = section(home, "Artists");
        assertEquals("The Harbour Lights", text(artists, R.id.tv_name_2));
        // The second artist tile opens that artist's page with hot songs and albums.
        artists.findViewById(R.id.rl_sound_2).performClick();
        Activity details = open(next());
        final ListView songs = (ListView) details.findViewById(R.id.lv_hot_songs);
        final ListView albums = (ListView) details.findViewById(R.id.lv_hot_albums);
        waitFor(() -> rows(songs) == 2 && rows(albums) == 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_artist_content).getVisibility());
        assertEquals("Harbour Wall", ((com.quavitia.source.bean.xiami.XiamiSong) songs.getAdapter().getItem(0)).name);

        // The section's more link opens the artists-by-type list, whose rows are awaited below.
        artists.findViewById(R.id.rl_recommend_more).performClick();
        final Activity byType = open(next());
        waitFor(() -> rows((ListView) byType.findViewById(R.id.list_view)) == 7);

        // the charts left while their artists are still on the way: the late reply is dropped
        ExecutorService charts = ReflectionHelpers.getStaticField(XiamiEnMain.class, "newSingleThreadExecutor");
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task holds the executor, so the chart requests of the home page opened next
        // wait behind it.
        charts.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        FragmentActivity left = (FragmentActivity) home();
        assertNotNull(left.findViewById(R.id.ll_main_container)); // the charts asked for their lists
        // Removes the charts fragment while its requests are still queued. The latch then opens,
        // submit(...).get() waits until the queued work has run, and idling the looper delivers
        // any reply to the detached fragment.
        left.getSupportFragmentManager().beginTransaction().remove(left.getSupportFragmentManager().getFragments().get(0)).commitNow();
        hold.countDown();
        charts.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumsAndCollectionsOpenTheirSongsAndDetails() throws Exception {
        final Activity home = home();
        waitFor(() -> section(home, "Artists") != null);
        section(home, "Artists").findViewById(R.id.rl_sound_1).performClick();
        final Activity details = open(next());
        waitFor(() -> rows((ListView) details.findViewById(R.id.lv_hot_albums)) == 2);
        // Opens the artist's full hot-song list from the details page, which stays open for the
        // albums link below.
        details.findViewById(R.id.tv_hot_songs_more).performClick();
        final Activity songs = open(next());
        waitFor(() -> rows((ListView) songs.findViewById(R.id.list_view)) == 5);
        details.findViewById(R.id.tv_hot_albums_more).performClick();
        Activity albums = open(next());
        final ListView albumList = (ListView) albums.findViewById(R.id.list_view);
        waitFor(() -> rows(albumList) == 2);
        // Clicking the first album opens its page, whose list has a header above the songs.
        albumList.performItemClick(albumList.getAdapter().getView(0, null, albumList), 0, 0);
        final Activity album = open(next());
        final ListView albumSongs = (ListView) album.findViewById(R.id.base_contentlist);
        waitFor(() -> rows(albumSongs) == 1 + 3); // header + the album's songs
        // The info button opens a page with the album's title and description.
        album.findViewById(R.id.collection_detail_infobtn).performClick();
        Activity info = open(next());
        assertEquals("Open Roads", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
        assertEquals("Debut album.", ((TextView) info.findViewById(R.id.info_content)).getText().toString());

        // the collections tab: a collection's songs with its cover
        final ListView collections = (ListView) home.findViewById(R.id.list_view);
        waitFor(() -> rows(collections) == 4);
        collections.performItemClick(collections.getAdapter().getView(1, null, collections), 1, 1);
        // Waits because the click starts the collection page only after a reply, not right away.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity withCover = open(next());
        assertEquals("Rainy Days", ((TextView) withCover.findViewById(R.id.tv_title_black)).getText().toString());
        final ListView collected = (ListView) withCover.findViewById(R.id.lv_hot_songs);
        assertEquals(4, rows(collected));
        collected.performItemClick(collected.getAdapter().getView(0, null, collected), 0, 0);
    }

    @Test
    public void olderPagesListChartsStylesAndArtistAlbums() throws Exception {
        // the chart list, as its extras name it
        final Activity charts = open(new Intent(app, sona.source.xiami.ui.PlayListActivity.class).putExtra("id", 102)
                .putExtra("url", "alibaba.xiami.api.rank.index.get").putExtra("title", "排行榜"));
        final ListView chartList = (ListView) charts.findViewById(R.id.base_listview);
        waitFor(() -> rows(chartList) == 3);
        // Row 2 opens one chart, whose songs are awaited below.
        chartList.performItemClick(chartList.getAdapter().getView(2, null, chartList), 2, 2);
        final Activity huayu = open(next());
        waitFor(() -> rows((ListView) huayu.findViewById(R.id.base_contentlist)) == 4);

        // the style grid, then a style's songs
        final Activity styles = open(new Intent(app, sona.source.xiami.ui.GridListActivity.class).putExtra("id", 132)
                .putExtra("url", "alibaba.xiami.api.tag.genrelist.get"));
        final AdapterView<?> grid = (AdapterView<?>) styles.findViewById(R.id.base_grid);
        waitFor(() -> rows(grid) == 4);
        final RefreshLoadLayout pull = (RefreshLoadLayout) styles.findViewById(R.id.base_swipelayout);
        // Sets the spinner by hand and calls the activity's listener as a pull would; the wait
        // checks that the reload stops the spinner and keeps four styles.
        pull.setRefreshing(true); // a pull on the style grid reloads it and its spinner stops
        ((SwipeRefreshLayout.OnRefreshListener) styles).onRefresh();
        waitFor(() -> !pull.isRefreshing() && rows(grid) == 4);
        // A grid click needs no row view here, so null is passed for position 1.
        grid.performItemClick(null, 1, 1);
        final Activity rock = open(next());
        waitFor(() -> rows((ListView) rock.findViewById(R.id.base_contentlist)) == 3);

        // an artist page's album row: "more" lists that artist's albums
        XiamiAlbum one = new XiamiAlbum();
        one.setAlbumid(11);
        Content content = new Content();
        content.setType(3);
        content.setAlbums(new ArrayList<>(java.util.Collections.singletonList(one)));
        ArtistDetailAdapter adapter = new ArtistDetailAdapter(charts, new ArrayList<>(java.util.Collections.singletonList(content)), "2");
        adapter.getView(0, null, chartList).findViewById(R.id.recommend_grid_morebtn).performClick();
        final Activity artistAlbums = open(next());
        waitFor(() -> rows((AdapterView<?>) artistAlbums.findViewById(R.id.base_grid)) == 1); // artist 2 has one album

        // the artist list by type
        final Activity artists = open(new Intent(app, sona.source.xiami.ui.ArtistListActivity.class).putExtra("title", "歌手"));
        waitFor(() -> rows((ListView) artists.findViewById(R.id.base_contentlist)) == 7);
    }
}
