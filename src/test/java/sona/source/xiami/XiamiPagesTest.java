package sona.source.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static sona.source.xiami.XiamiRulesTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.ui.ComFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sona.source.xiami.adapter.ArtistDetailAdapter;
import sona.source.xiami.entity.Content;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.ui.XiamiMain;

/** The xiami pages' jobs, from XiamiMain (hosted by ComFragActivity) against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiamiPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Intent intent) throws Exception {
        assertNotNull("no page was opened", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity home() throws Exception {
        ComFragActivity.startMe(app, XiamiMain.class.getName(), null);
        return open(next());
    }

    /** The XiamiEnMain section whose heading is title, once it is shown. */
    private static View section(Activity home, String title) {
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.ll_main_container);
        for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
            View s = sections.getChildAt(i);
            if (title.contentEquals(((TextView) s.findViewById(R.id.tv_recommend)).getText())) return s;
        }
        return null;
    }

    private static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsOpenTheirFullListToPlayOneOrAll() throws Exception {
        final Activity home = home();
        waitFor(() -> section(home, "Billboard") != null && section(home, "UK Charts") != null);
        assertEquals("Morning Light", text(section(home, "Billboard"), R.id.tv_name_1));
        assertEquals("Harbour Wall", text(section(home, "UK Charts"), R.id.tv_name_1));

        section(home, "UK Charts").findViewById(R.id.rl_recommend_more).performClick();
        Activity chart = open(next());
        final ListView list = (ListView) chart.findViewById(R.id.base_contentlist);
        waitFor(() -> rows(list) == 5);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        chart.findViewById(R.id.base_refreshload_modebtn).performClick();
        // TODO speaker check
    }

    @Test
    public void artistsByTypeLeadToHotSongsAlbumsAndDetails() throws Exception {
        final Activity home = home();
        waitFor(() -> section(home, "Artists") != null);
        View artists = section(home, "Artists");
        assertEquals("The Harbour Lights", text(artists, R.id.tv_name_2));
        artists.findViewById(R.id.rl_sound_2).performClick();
        Activity details = open(next());
        final ListView songs = (ListView) details.findViewById(R.id.lv_hot_songs);
        final ListView albums = (ListView) details.findViewById(R.id.lv_hot_albums);
        waitFor(() -> rows(songs) == 2 && rows(albums) == 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_artist_content).getVisibility());
        assertEquals("Harbour Wall", ((com.quavitia.source.bean.xiami.XiamiSong) songs.getAdapter().getItem(0)).name);

        artists.findViewById(R.id.rl_recommend_more).performClick();
        final Activity byType = open(next());
        waitFor(() -> rows((ListView) byType.findViewById(R.id.list_view)) == 7);
    }
}
