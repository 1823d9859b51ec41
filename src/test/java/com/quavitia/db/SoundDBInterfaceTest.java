/*
 * Stores SonaSound rows through SoundDBInterface's static methods, then opens the same
 * "sona-sound-db" file through the DAO session to check the stored columns. The key sn joins
 * source, type and id with underscores, so a type-0 track with id 1771 is keyed with "_0_1771" at
 * its end. Inserting a sound with an sn already stored replaces that row, and a delete through the
 * DAO is seen by SoundDBInterface.
 */
package com.quavitia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quavitia.db.dao.DaoMaster;
import com.quavitia.db.dao.SonaSoundDao;
import com.quavitia.db.entity.SonaSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SoundDBInterfaceTest {

    private static SonaSound sound(String source, int type, String id, String name, String link) {
        SonaSound s = new SonaSound();
        s.setSn(source, type, id);
        s.setName(name);
        s.setLink(link);
        // The Base64 link is encoded without line wraps and left null when there is no link. The
        // fixed duration and time let the DAO checks compare exact values.
        s.setLinkbase64(link == null ? null : android.util.Base64.encodeToString(link.getBytes(), android.util.Base64.NO_WRAP));
        s.setDuration(215);
        s.setUpdatetime(new Date(1476864512000L));
        return s;
    }

    /** Store, look up by sn / link / link in Base64, update (same sn), list and delete sounds. */
    @Test
    public void storesListsUpdatesAndDeletesSounds() {
        Context ctx = RuntimeEnvironment.getApplication();
        SonaSound river = sound("xiami", SonaSound.TRACK, "1771", "River Light", "http://m.example/1771.mp3");
        SoundDBInterface.insertTrack(ctx, river);
        SoundDBInterface.insertTrack(ctx, Arrays.asList(sound("ximalaya", SonaSound.ALBUM, "88", "Night Lines", null),
                sound("qingting", SonaSound.RADIO, "5", "FM 5", "http://m.example/fm5")));
        SoundDBInterface.insertTrack(ctx, new SonaSound()); // no sn: skipped

        assertEquals("River Light", SoundDBInterface.loadTrackBySonaid(ctx, "xiami_0_1771").getName());
        assertEquals("qingting_2_5", SoundDBInterface.loadTrackByLink(ctx, "http://m.example/fm5").getSn());
        assertEquals("xiami_0_1771", SoundDBInterface.loadTrackByLinkBase64(ctx, river.getLinkbase64()).getSn());

        SonaSound live = sound("xiami", SonaSound.TRACK, "1771", "River Light (live)", "http://m.example/1771-live.mp3");
        SoundDBInterface.insertTrack(ctx, live);
        // The replacing insert also dropped the old link, so looking it up gives null.
        assertNull(SoundDBInterface.loadTrackByLink(ctx, "http://m.example/1771.mp3"));
        assertEquals("River Light (live)", SoundDBInterface.loadTrackBySonaid(ctx, "xiami_0_1771").getName());

        // the same file through its DAO: three rows, the columns as stored
        SonaSoundDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(ctx, "sona-sound-db", null).getWritableDatabase())
                .newSession().getSonaSoundDao();
        // Three rows: the sound without an sn was never stored, and the second 1771 insert
        // replaced its row instead of adding one.
        assertEquals(3, dao.loadAll().size());
        SonaSound album = dao.load("ximalaya_1_88");
        // Type and duration come back as Integer objects, and the update time keeps its
        // milliseconds.
        assertEquals(Integer.valueOf(SonaSound.ALBUM), album.getType());
        assertEquals(Integer.valueOf(215), album.getDuration());
        assertEquals(1476864512000L, album.getUpdatetime().getTime());
        dao.deleteByKey("qingting_2_5");
        // The row deleted through the DAO is gone for SoundDBInterface as well, which leaves two
        // rows.
        assertNull(SoundDBInterface.loadTrackByLink(ctx, "http://m.example/fm5"));
        assertEquals(2, dao.count());
    }
}
