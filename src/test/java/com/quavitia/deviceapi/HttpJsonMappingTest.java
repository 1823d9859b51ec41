/*
 * Checks the JSON that Runlist.generateRunList builds from a list of SonaSound entries and a
 * PlayAction, by parsing its string output with Gson and reading back the fields. The sound helper
 * sets the serial from source, type and id, plus an optional link and token, so each case varies
 * only what decides the output.
 */
package com.quavitia.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.deviceapi.enums.PlayAction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The HTTP speaker's run-list JSON as the tasks build it. */
public class HttpJsonMappingTest {

    private static SonaSound sound(String source, int type, String id, String link, String token) {
        SonaSound s = new SonaSound();
        s.setSn(source, type, id);
        s.setLink(link);
        s.setToken(token);
        s.setName("n" + id);
        return s;
    }

    private static JsonObject runlist(List<SonaSound> sounds, PlayAction action) {
        return JsonParser.parseString(Runlist.generateRunList(sounds, action)).getAsJsonObject();
    }

    @Test
    public void theFirstSoundsTypePicksTheListAndItsIdKey() {
        // Type 1 on the first sound makes the whole list an album keyed by albumid, even for the
        // second sound, which has type 0.
        JsonObject album = runlist(Arrays.asList(sound("xiami", 1, "7", null, null), sound("xiami", 0, "8", null, null)), PlayAction.play);
        assertEquals("1", album.get("running").getAsString());
        JsonObject list = album.getAsJsonObject("list");
        assertEquals("album", list.get("type").getAsString());
        assertEquals("2", list.get("count").getAsString());
        assertEquals("8", list.getAsJsonArray("song_list").get(1).getAsJsonObject().get("albumid").getAsString());
        // With play the run list has no mode field; with playnew it has one.
        assertFalse(album.has("mode"));

        JsonObject radio = runlist(Arrays.asList(sound("qingting", 2, "5", null, null)), PlayAction.playnew);
        assertEquals("5", radio.getAsJsonObject("list").getAsJsonArray("song_list").get(0).getAsJsonObject().get("fmid").getAsString());
        assertEquals("allreapeat", radio.get("mode").getAsString());
        // An empty list gives null, not an empty JSON object.
        assertNull(Runlist.generateRunList(new ArrayList<SonaSound>(), PlayAction.play));
    }

    @Test
    public void sourcesDecideBetweenUrlAndIdAndTheFirstTokenPerSourceIsKept() {
        List<SonaSound> songs = new ArrayList<>();
        songs.add(sound("migu", 0, "1", "http://migu/1", null));
        songs.add(sound("chameleon", 0, "2", "http://cham/2", null));
        songs.add(sound("spotify", 0, "3", null, "tok-a"));
        songs.add(sound("spotify", 0, "4", null, "tok-b"));
        // 104 sounds go in, but count reads 100, so the list is cut at one hundred entries.
        for (int i = 0; i < 100; i++) songs.add(sound("xiami", 0, "x" + i, null, null));
        JsonObject o = runlist(songs, PlayAction.addlist);
        JsonArray list = o.getAsJsonObject("list").getAsJsonArray("song_list");
        assertEquals("100", o.getAsJsonObject("list").get("count").getAsString());
        // A migu sound is sent by url alone, while a chameleon sound keeps its id as sid next to
        // the url.
        assertEquals("http://migu/1", list.get(0).getAsJsonObject().get("url").getAsString());
        assertFalse(list.get(0).getAsJsonObject().has("sid"));
        assertEquals("2", list.get(1).getAsJsonObject().get("sid").getAsString());
        assertEquals("http://cham/2", list.get(1).getAsJsonObject().get("url").getAsString());
        // Of the two spotify tokens only the first, tok-a, appears in the token array.
        assertEquals("[{\"spotify\":\"tok-a\"}]", o.getAsJsonArray("token").toString());
        assertEquals("addlist", o.get("action").getAsString());
    }
}
