/*
 * Drives the Ximalaya pages through Robolectric: it opens XimalayaMain in ComFragActivity, finds
 * its tab fragments, clicks views that start further activities, and rebuilds each started
 * activity with next() so the following page can be inspected. Pages load asynchronously, so every
 * check first awaits a row count or a text before it reads list rows or tab titles. A local
 * broadcast receiver records each UI action that carries a list of sounds as its data type
 * followed by the sound ids. assertSent then waits for one of these strings to appear.
 */
package sona.source.ximalaya.ui;

import static com.quavitia.source.task.XimalayaTaskTest.await;
import static sona.device.ui.DeviceScreensTest.list;
import static sona.device.ui.DeviceScreensTest.rows;
import static sona.device.ui.DeviceScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.ui.ComFragActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sona.source.ximalaya.R;

/** The ximalaya pages as the module opens them in ComFragActivity, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XimalayaPagesTest {

    private Application app;
    /**
     * Each entry is the data type and then each sound's id, for example "USER_ADD_PLAY_SOUNDS 62".
     */
    private final List<String> sent = new ArrayList<>(); // what the pages hand PoxyService for the speaker

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started in setUp, so it is running before any page is opened.
        stubs.hosts.IpLookupHost.start();
        // Only local broadcasts sent with this UI action reach the receiver.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object data = intent.getSerializableExtra("intent_key_data");
                if (!(data instanceof List)) return; // other UI actions (state, volume) carry no sounds
                // The type goes through String.valueOf, so a missing type is recorded as "null".
                StringBuilder b = new StringBuilder(String.valueOf(intent.getSerializableExtra("intent_key_data_type")));
                // Each element is cast to SonaSound; a list of anything else would throw inside
                // onReceive.
                for (Object s : (List<?>) data) b.append(' ').append(((SonaSound) s).getId());
                sent.add(b.toString());
            }
        }, new IntentFilter("lib.sona.action.ui.UIACTIONSERVICE"));
    }

    @Test
    public void recommendedRanksAndColumnsOpenTheirAlbumsAndTracks() {
        // tab waits until XimalayaMain has created the requested child page.
        MainRecommend page = tab(openMain(), MainRecommend.class);
        await(() -> rows(list(page)).size() == 2);
        assertEquals("三国名段", rows(list(page)).get(0).get(0)); // newest column first
        // getRootView climbs from the rank holder to the page root, so texts covers the whole
        // header; "1 大明风云" is the rank number followed by the title.
        View header = page.mRandHolder[0].getRootView();
        assertTrue(texts(header).contains("1 大明风云"));

        // Each click records an intent, and next() builds the activity it asks for.
        page.mRandHolder[0].performClick(); // album rank
        // The album rank opens an AlbumViewPager, so its first pager page is fetched.
        AlbumList albums = pagerPage(next(), AlbumList.class);
        await(() -> rows(list(albums)).size() == 6);
        assertEquals("大明风云", rows(list(albums)).get(0).get(0));

        page.mRandHolder[1].performClick(); // track rank
        Tracks tracks = fragment(next(), Tracks.class);
        await(() -> rows(list(tracks)).size() == 20);
        assertTrue(rows(list(tracks)).get(0).contains("稻香"));

        // row builds a fresh view from the adapter, and clicking its inner album view fires that
        // column's listener.
        row(list(page), 0).findViewById(R.id.recommend_album_item).performClick(); // a track column
        Subject subject = fragment(next(), Subject.class);
        await(() -> rows(list(subject)).size() == 3);
        assertTrue(rows(list(subject)).get(0).contains("三国评话 桃园结义"));
    }

    @Test
    public void liveRadioByProvinceLookupLocalNationalNetRankAndPlayOne() {
        MainFmLive page = tab(openMain(), MainFmLive.class);
        View v = page.getView();
        // The test waits on a text rather than on rows, because this page fills fixed views.
        await(() -> "广东新闻台".equals(text(v, R.id.recommend_radio1_name))); // 127.* is 广东 to the lookup
        assertEquals("中央之声", text(v.findViewById(R.id.top_radio1), R.id.fm_name));

        v.findViewById(R.id.local_fm).performClick();
        FragmentActivity local = next();
        LiveRadio guangzhou = pagerPage(local, LiveRadio.class);
        await(() -> rows(list(guangzhou)).size() == 2);
        // The titles come from the pager adapter's page titles, in tab order.
        assertEquals("[广州, 深圳]", tabTitles(local).toString());
        assertEquals("广东新闻台", rows(list(guangzhou)).get(0).get(0));

        v.findViewById(R.id.province_fm).performClick();
        FragmentActivity provinces = next();
        LiveRadio beijing = pagerPage(provinces, LiveRadio.class);
        await(() -> rows(list(beijing)).size() == 1);
        assertEquals("[北京市, 广东省, 浙江省]", tabTitles(provinces).toString());

        v.findViewById(R.id.national_fm).performClick();
        LiveRadio nation = pagerPage(next(), LiveRadio.class);
        await(() -> rows(list(nation)).size() == 2);
        v.findViewById(R.id.net_fm).performClick();
        LiveRadio net = pagerPage(next(), LiveRadio.class);
        await(() -> rows(list(net)).size() == 1);
        assertEquals("网络夜话", rows(list(net)).get(0).get(0));
        v.findViewById(R.id.more_rank).performClick();
        LiveRadio rank = pagerPage(next(), LiveRadio.class);
        await(() -> rows(list(rank)).size() == 8);

        // click passes a raw adapter position, header views included, unlike row, which skips
        // them.
        click(list(nation), 1);
        // The tap adds one sound, id 62, rather than replacing the queue.
        assertSent("USER_ADD_PLAY_SOUNDS 62");
    }

    @Test
    public void categoryOpensItsTagsWithTheHottestAlbumsFirst() {
        MainCategories page = tab(openMain(), MainCategories.class);
        // The row count is read from the adapter directly; each row holds more than one category.
        await(() -> list(page).getAdapter().getCount() == 2);
        View firstRow = row(list(page), 0);
        assertEquals("音乐", text(firstRow, R.id.tv_name_1)); // by order_num
        // bg_item_2 is the second category cell of the first row.
        firstRow.findViewById(R.id.bg_item_2).performClick();
        FragmentActivity category = next();
        AlbumList suspense = pagerPage(category, AlbumList.class);
        await(() -> rows(list(suspense)).size() == 2);
        assertEquals("[悬疑, 历史]", tabTitles(category).toString());
        assertEquals("雾城疑案", rows(list(suspense)).get(0).get(0));
        assertEquals("夜半钟声", rows(list(suspense)).get(1).get(0));
    }

    @Test
    public void announcerCategoryToAnnouncerToAlbumsToAlbumDetail() {
        MainAnnouncer page = tab(openMain(), MainAnnouncer.class);
        // Waiting on the second announcer's name as well covers rows whose text fills in after the
        // count is reached.
        await(() -> list(page).getAdapter().getCount() == 2 && "夜读人".equals(text(row(list(page), 0), R.id.tv_announcer2)));
        assertEquals("老陈说书", text(row(list(page), 0), R.id.tv_announcer1));

        // The second announcer in the first row, 夜读人, opens AnnouncerDetail.
        row(list(page), 0).findViewById(R.id.iv_announcer2).performClick();
        AnnouncerDetail detail = fragment(next(), AnnouncerDetail.class);
        await(() -> rows(list(detail)).size() == 3); // the first album's tracks
        assertTrue(rows(list(detail)).get(0).contains("夜半钟声 钟声初响"));
        View head = list(detail).getRootView();
        assertTrue(texts(head).contains("发布的专辑(2)"));

        head.findViewById(R.id.ll_more).performClick();
        AnnouncerViewAlbum all = fragment(next(), AnnouncerViewAlbum.class);
        await(() -> rows(list(all)).size() == 2);
        head.findViewById(R.id.rl_album1).performClick();
        FragmentActivity album = next();
        // The album page's title is read from the window's decor view, since no list is waited for
        // here.
        assertEquals("夜半钟声", text(album.getWindow().getDecorView(), R.id.ximalaya_top_tv));

        // The row is rebuilt from the adapter, so its more button is a new view.
        row(list(page), 0).findViewById(R.id.ll_more).performClick();
        AnnouncerMore more = fragment(next(), AnnouncerMore.class);
        await(() -> rows(list(more)).size() == 3);
    }

    @Test
    public void albumDetailPagesSortsAndPlays() {
        // Opens a category directly from a bare host activity, without going through the main
        // page.
        AlbumViewPager.startCategory(host(), "有声书", "3");
        AlbumList suspense = pagerPage(next(), AlbumList.class);
        await(() -> rows(list(suspense)).size() == 2);
        click(list(suspense), 0);
        AlbumDetail detail = fragment(next(), AlbumDetail.class);
        // The first page holds 10 tracks; loadMore adds the last 2, giving 12.
        await(() -> rows(list(detail)).size() == 10);
        assertTrue(rows(list(detail)).get(0).contains("雾城疑案 第1回"));
        detail.loadMore();
        await(() -> rows(list(detail)).size() == 12);

        ((CheckBox) list(detail).getRootView().findViewById(R.id.cb_sort)).setChecked(false);
        // Unchecking the sort reloads the list in reverse: 10 rows again, starting at episode 12.
        await(() -> rows(list(detail)).size() == 10 && rows(list(detail)).get(0).contains("雾城疑案 第12回"));
        list(detail).getRootView().findViewById(R.id.tv_play_all).performClick();
        // Play all sends the ten loaded rows in display order, ids 2012 down to 2003.
        assertSent("USER_PLAY_SOUNDS_REPLACE 2012 2011 2010 2009 2008 2007 2006 2005 2004 2003");
        // Position 1 gives 2012, the first data row, because the list has one header view at
        // position 0.
        click(list(detail), 1);
        assertSent("USER_ADD_PLAY_SOUNDS 2012");
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private FragmentActivity openMain() {
        // ComFragActivity is asked to show XimalayaMain inside the common fragment layout; next()
        // then builds it.
        ComFragActivity.startMe(host(), XimalayaMain.class.getName(), R.layout.arn_sona_common_fragactivity, null);
        return next();
    }

    /** The activity the module's pages are opened from. */
    private static android.app.Activity host() {
        // A new, fully set-up plain Activity on each call.
        return Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would. */
    private FragmentActivity next() {
        // Takes the oldest started intent that no earlier call has consumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent is always run in ComFragActivity, whatever class it names.
        FragmentActivity a = Robolectric.buildActivity(ComFragActivity.class, intent).setup().get();
        // Idling runs the fragment transactions posted during setup, so the page fragments exist
        // on return.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Only the activity's top-level fragments are searched, and the first match wins.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private <T extends Fragment> T tab(FragmentActivity a, Class<T> type) {
        XimalayaMain main = fragment(a, XimalayaMain.class);
        // The tabs are child fragments of XimalayaMain and may be added after it starts, hence the
        // await.
        await(() -> find(main.getChildFragmentManager().getFragments(), type) != null);
        return find(main.getChildFragmentManager().getFragments(), type);
    }

    /** The first page of an AlbumViewPager's pager, once its tabs are built. */
    private <T extends Fragment> T pagerPage(FragmentActivity a, Class<T> type) {
        AlbumViewPager pager = fragment(a, AlbumViewPager.class);
        // Some pages sit inside the pager's child manager and others in the activity's own
        // manager, so both are searched.
        await(() -> find(pager.getChildFragmentManager().getFragments(), type) != null
                || find(a.getSupportFragmentManager().getFragments(), type) != null);
        T t = find(pager.getChildFragmentManager().getFragments(), type);
        // A match in the pager is preferred over one in the activity.
        return t != null ? t : find(a.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Returns the first fragment of the type, or null so callers can poll.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static List<String> tabTitles(FragmentActivity a) {
        // The pager is read from the ximalaya_viewpager view of the given activity.
        android.support.v4.view.ViewPager vp = a.findViewById(R.id.ximalaya_viewpager);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < vp.getAdapter().getCount(); i++) out.add(String.valueOf(vp.getAdapter().getPageTitle(i)));
        return out;
    }

    private static View row(ListView lv, int dataRow) {
        // The header count is added, so dataRow 0 is the first data row.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + dataRow, null, lv);
    }

    private static void click(ListView lv, int position) {
        Adapter a = lv.getAdapter();
        // The item view is built fresh and handed to the list's click listener together with its
        // adapter id.
        lv.performItemClick(a.getView(position, null, lv), position, a.getItemId(position));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view found is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertSent(String command) {
        // Fails through await's timeout if no broadcast with exactly this text arrives.
        await(() -> sent.contains(command));
    }
}
