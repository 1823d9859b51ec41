/*
 * Contract for the catalogue client. WebServiceCall sends a request given as JSON and returns the
 * reply body as text. Every other method turns such text into one entity or a list of them.
 * Callers chain the two steps: make the call, then pass the string to the matching get method.
 */
package sona.source.xiami.utils;

import org.json.JSONObject;

import java.util.ArrayList;

import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.entity.XiamiBillboard;
import sona.source.xiami.entity.XiamiChannel;
import sona.source.xiami.entity.XiamiCollection;
import sona.source.xiami.entity.XiamiMusicStyle;

/**
 * Turns the catalogue's JSON response text into the xiami entities (see WebServiceImpl).
 */
public interface WebServiceApi {

    /**
     * The text returned here is what the parser methods below take as json.
     */
    String WebServiceCall(JSONObject data);

    String getAccessToken(String json);

    ArrayList<XiamiAlbum> getAlbums(String json);

    XiamiAlbum getAlbumDetail(String json);

    ArrayList<XiamiArtist> getArtists(String json);

    XiamiArtist getArtistDetail(String json);

    ArrayList<XiamiMusicStyle> getMusicStyles(String json);

    ArrayList<ActSong> getMusicStyleSongs(String json);

    ArrayList<XiamiBillboard> getBillboard(String json);

    ArrayList<XiamiChannel> getFMChannel(String json);

    ArrayList<XiamiChannel> getRecommendFMChannel(String json);

    /**
     * num is passed with the reply text to the implementation, which decides how to use it;
     * searchSong takes the same pair.
     */
    ArrayList<ActSong> getBaseSong(String json, int num);

    ArrayList<ActSong> searchSong(String json, int num);

    XiamiCollection getCollectionDetail(String json);

    ArrayList<XiamiCollection> getCollection(String json);
}
