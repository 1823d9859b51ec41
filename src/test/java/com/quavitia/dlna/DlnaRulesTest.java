/*
 * Checks the two DIDL-Lite parsers on one fixed document, and the local media DB's replace and
 * query calls. The document holds a root title, one container and two items, the first item with
 * two res elements; PullParseService returns only items while FilePullParseService also returns
 * the container. The DB test writes through deleteAllAndInsertMedias and deleteAllAndInsertFolders
 * and reads back through the load calls.
 */
package com.quavitia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quavitia.dlna.bean.DmsMedia;
import com.quavitia.dlna.bean.NasMedia;
import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Folder;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.dlna.tools.FilePullParseService;
import com.quavitia.dlna.tools.PullParseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules the DLNA jobs rest on: reading DIDL-Lite and the local media DB's queries. */
@RunWith(RobolectricTestRunner.class)
public class DlnaRulesTest {

    /**
     * The second item has no duration on its res and sits under parentID 0.
     */
    private static final String DIDL = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><dc:title>root</dc:title>"
            + "<container id=\"5\" parentID=\"0\" restricted=\"1\" childCount=\"2\"><dc:title>Music</dc:title></container>"
            + "<item id=\"7\" parentID=\"5\" restricted=\"1\"><dc:title>晴天</dc:title><upnp:artist>周杰伦</upnp:artist>"
            + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
            + "<res duration=\"0:04:29.000\">http://h/a.flac</res><res duration=\"0:04:29.000\">http://h/a.mp3</res></item>"
                        + "<item id=\"8\" parentID=\"0\" restricted=\"0\"><dc:title>B</dc:title><res>http://h/b.mp3</res></item>"
            + "</DIDL-Lite>";

    @Test
    public void dmsParserKeepsItemsOnlyWithTheirLastRes() throws Exception {
        List<DmsMedia> items = PullParseService.parseDmsMedia(DIDL);
        // Neither the container nor the root title gives an entry; only the two items do.
        assertEquals(2, items.size());
        DmsMedia first = items.get(0);
        assertEquals("7", first.id);
        assertEquals("5", first.parentID);
        assertEquals("晴天", first.dc_title);
        assertEquals("object.item.audioItem.musicTrack", first.upnp_class);
        // Of the two res elements the later one, a.mp3, is kept along with its duration.
        assertEquals("http://h/a.mp3", first.res.res);
        assertEquals("0:04:29.000", first.res.duration);
        assertEquals("B", items.get(1).dc_title);
        // A res without a duration attribute leaves duration null.
        assertNull(items.get(1).res.duration);
    }

    @Test
    public void nasParserReadsContainersAndItems() throws Exception {
        List<NasMedia> entries = FilePullParseService.parseFile(DIDL);
        // Three entries in document order: the container, then both items.
        assertEquals(3, entries.size());
        assertEquals("container", entries.get(0).fileType);
        assertEquals("2", entries.get(0).childCount);
        assertEquals("Music", entries.get(0).dc_title);
        assertEquals("item", entries.get(1).fileType);
        assertEquals("周杰伦", entries.get(1).artist);
        assertEquals("http://h/a.mp3", entries.get(1).res.res);
        assertEquals("8", entries.get(2).id);
    }

    private static Media media(int id, String title, int artistId, String album, String foldermd5) {
        Media m = new Media();
        m.setMediaid(id);
        m.setTitle(title);
        // The pinyin field is set to the lowercased title.
        m.setTitlepinyin(title.toLowerCase());
        m.setArtistid(artistId);
        m.setAlbum(album);
        m.setFoldermd5(foldermd5);
        // Each duration is 200000 + id, so id 3 reads back 200003.
        m.setDuration(200000 + id);
        return m;
    }

    private static Folder folder(String md5, boolean filter) {
        Folder f = new Folder();
        f.setPath("/sdcard/" + md5);
        f.setPathmd5(md5);
        f.setName(md5);
        f.setFilter(filter);
        return f;
    }

    @Test
    public void mediaDbReplacesTablesAndSelectsByArtistAlbumAndFolder() {
        Context ctx = RuntimeEnvironment.getApplication();
        // This first batch is replaced by the next call, so Old must not come back.
        DBMediaInterface.deleteAllAndInsertMedias(ctx, Arrays.asList(media(9, "Old", 1, "X", "f0")));
        DBMediaInterface.deleteAllAndInsertMedias(ctx, Arrays.asList(
                media(1, "Zed", 10, "A", "f1"), media(2, "Bee", 11, "A", "f2"), media(3, "Ant", 10, "B' or 1=1", "f1")));
        DBMediaInterface.deleteAllAndInsertFolders(ctx, Arrays.asList(folder("f1", false), folder("f3", true)));

        List<Media> all = DBMediaInterface.loadMedias(ctx);
        assertEquals(3, all.size());
        // Ant comes first of Zed, Bee and Ant.
        assertEquals("Ant", all.get(0).getTitle());
        assertEquals(Integer.valueOf(200003), all.get(0).getDuration());
        // Artist 10 has Zed and Ant.
        assertEquals(2, DBMediaInterface.loadMediasByArtist(ctx, 10).size());
        assertEquals("Bee", DBMediaInterface.loadMediasByAlbum(ctx, "A").get(0).getTitle());
        // An album name holding a quote and SQL text is matched as a literal value and finds Ant.
        assertEquals("Ant", DBMediaInterface.loadMediasByAlbum(ctx, "B' or 1=1").get(0).getTitle());
        // Folder f1 holds Zed and Ant.
        assertEquals(2, DBMediaInterface.loadMediasByFolder(ctx, "f1").size());

        List<Folder> shown = DBMediaInterface.loadFolders(ctx);
        // Only f1 comes back, since f3 has its filter set.
        assertEquals(1, shown.size());
        assertEquals("f1", shown.get(0).getPathmd5());
        List<Folder> every = DBMediaInterface.loadAllFolders(ctx);
        assertEquals(2, every.size());
        // The filtered folder is second in the full list and reads back with both filter and
        // checked true.
        assertTrue(every.get(1).getFilter() && every.get(1).checked);
    }
}
