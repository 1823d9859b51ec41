/*
 * Parses JSON responses from a music web API into entity objects (albums, artists, genres, songs,
 * billboards, radio channels and collections), and posts request bodies over HTTP through
 * OkHttpUtils. Each parse method takes the raw response text, walks a fixed chain of wrapper keys
 * (mostly "user_get_response" then "data") with has() checks, copies whichever fields are present
 * into a new entity, and leaves missing fields at the entity's defaults. Song arrays from several
 * response shapes all go through getSongs, which hands each element to getSong, so the song field
 * mapping is kept in one place. Most text fields pass through UnicodeUtil.convert before they are
 * stored. Parse errors are caught inside each method, so callers get null, an empty list or a
 * partly filled result instead of an exception.
 */
package sona.source.xiami.utils;

import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.utils.Logger;
import arn.utils.UnicodeUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.ResultModel;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.entity.XiamiBillboard;
import sona.source.xiami.entity.XiamiChannel;
import sona.source.xiami.entity.XiamiCollection;
import sona.source.xiami.entity.XiamiMusicStyle;

/**
 * The parse methods read only their argument, the logger and the shared getSongs/getSong helpers,
 * so their results do not depend on earlier calls or on call order.
 */
public class WebServiceImpl implements WebServiceApi {
    private String json = "";
    private JSONObject sendObject;
    private String jsonstr;
    private JSONObject arrs;
    /**
     * Only getAlbumDetail reports through this logger; the other parse methods print stack traces
     * instead.
     */
    private Logger logger = Logger.getLogger();

    /**
     * Because this is declared void, it runs only when called explicitly and not when the object
     * is created, so sendObject and arrs stay null until it has been called.
     */
    public void WebServiceApiImpl() {
        sendObject = new JSONObject();
        arrs = new JSONObject();
        ResultModel resultModel = new ResultModel();
    }

    /**
     * Posts data as the raw request body to the given url and returns the response body as text.
     */
    public String WebServiceCall(String data, String url) {
        String result = "";
        try {
            result = OkHttpUtils.postString()
                    .url(url)
                    .content(data)
                    .build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Same request flow as the two-argument overload, but the endpoint is fixed and the body is
     * the JSONObject serialized with toString().
     */
    @Override
    public String WebServiceCall(JSONObject data) {
        String result = "";
        try {
            result = OkHttpUtils.postString()
                    .url("http://www.api.example:8080/musicbackup/music/sonaUser.do")
                    .content(data.toString())
                    .build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Returns the "access_token" value from a JSON object, or null when the key is missing, the
     * text does not parse, or any other exception is thrown, because every Exception is caught
     * here.
     */
    @Override
    public String getAccessToken(String json) {
        String token = null;

        try {
            JSONObject object = new JSONObject(json);
            if (object.has("access_token")) {
                token = object.getString("access_token");
                return token;
            }
        } catch (Exception e) {
            e.printStackTrace();
            token = null;
        }

        return token;
    }

    /**
     * Builds the album list from user_get_response.data.albums. The result is null when the top
     * key is missing, an empty list when "data" or "albums" is missing, and, if a JSONException
     * occurs partway through, only the albums added before the failing entry.
     */
    @Override
    public ArrayList<XiamiAlbum> getAlbums(String json) {
        ArrayList<XiamiAlbum> list = new ArrayList<XiamiAlbum>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    // keep the data object; obj is reused for each album below
                    JSONObject data = obj;
                    if (obj.has("albums")) {
                        JSONArray array = obj.getJSONArray("albums");
                        for (int i = 0; i < array.length(); i++) {
                            XiamiAlbum albumtmp = new XiamiAlbum();
                            obj = array.getJSONObject(i);
                            if (obj.has("grade"))
                                albumtmp.setGrade(obj.getLong("grade"));
                            if (obj.has("artist_name"))
                                albumtmp.setArtistname(UnicodeUtil.convert(obj.getString("artist_name")));
                            if (obj.has("album_id"))
                                albumtmp.setAlbumid(obj.getInt("album_id"));
                            if (obj.has("artist_id"))
                                albumtmp.setArtistid(obj.getInt("artist_id"));
                            if (obj.has("album_name"))
                                albumtmp.setAlbumname(UnicodeUtil.convert(obj.getString("album_name")));
                            if (obj.has("song_count"))
                                albumtmp.setSongcount(obj.getInt("song_count"));
                            if (obj.has("language"))
                                albumtmp.setLanguage(UnicodeUtil.convert(obj.getString("language")));
                            if (obj.has("gmt_publish"))
                                albumtmp.setGmtpublish(obj.getDouble("gmt_publish"));
                            if (obj.has("company"))
                                albumtmp.setCompany(UnicodeUtil.convert(obj.getString("company")));
                            if (obj.has("is_check"))
                                albumtmp.setIscheck(obj.getInt("is_check"));
                            if (obj.has("category"))
                                albumtmp.setCategory(obj.getInt("category"));
                            if (obj.has("cd_count"))
                                albumtmp.setCdcount(obj.getInt("cd_count"));
                            if (obj.has("logo"))
                                albumtmp.setLogo(obj.getString("logo"));
                            if (obj.has("recommends"))
                                albumtmp.setRecommends(obj.getInt("recommends"));
                            if (obj.has("collects"))
                                albumtmp.setCollects(obj.getInt("collects"));
                            if (obj.has("publishtime"))
                                albumtmp.setPublishtime(UnicodeUtil.convert(obj.getString("publishtime")));
                            // Albums keep the same order as the JSON array, which getCount relies
                            // on below because only the first element carries the total.
                            list.add(albumtmp);
                        }
                    }
                    // The total is stored on the first album only, so for example three returned
                    // albums with total_number 57 give list.get(0) a count of 57; when no albums
                    // were parsed, total_number is dropped because there is no element to hold it.
                    if (data.has("total_number"))
                        if (list.size() > 0)
                            list.get(0).setCount(data.getInt("total_number"));
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the other parsers, this one reads user_get_response and data without has() checks, so
     * a missing wrapper key throws a JSONException and the method returns null after logging it; a
     * missing inner field just leaves its default.
     */
    @Override
    public XiamiAlbum getAlbumDetail(String json) {
        XiamiAlbum albumtmp = new XiamiAlbum();
        try {
            JSONObject object = new JSONObject(json);
            object = object.getJSONObject("user_get_response");
            object = object.getJSONObject("data");
            if (object.has("album_id"))
                albumtmp.setAlbumid(object.getInt("album_id"));
            if (object.has("album_name"))
                albumtmp.setAlbumname(UnicodeUtil.convert(object.getString("album_name")));
            if (object.has("artist_name"))
                albumtmp.setArtistname(UnicodeUtil.convert(object.getString("artist_name")));
            if (object.has("logo"))
                albumtmp.setLogo(object.getString("logo"));
            if (object.has("description"))
                albumtmp.setDescription(UnicodeUtil.convert(object.getString("description")));
            if (object.has("song_count"))
                albumtmp.setSongcount(object.getInt("song_count"));
            // Passing -1 makes getSongs return every song in the array with no limit.
            if (object.has("songs"))
                albumtmp.setSongs(getSongs(object.getJSONArray("songs"), -1));
        } catch (JSONException exception) {
            logger.e(exception.toString());
            albumtmp = null;
        }
        return albumtmp;
    }

    /**
     * Same null and empty rules as getAlbums: null when user_get_response is missing, empty when
     * data or artists is missing, and the artists parsed so far if a JSONException is thrown.
     */
    @Override
    public ArrayList<XiamiArtist> getArtists(String json) {
        ArrayList<XiamiArtist> list = new ArrayList<XiamiArtist>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("artists")) {
                        JSONArray array = obj.getJSONArray("artists");
                        for (int i = 0; i < array.length(); i++) {
                            XiamiArtist albumtmp = new XiamiArtist();
                            obj = array.getJSONObject(i);
                            if (obj.has("logo"))
                                albumtmp.setLogo(obj.getString("logo"));
                            if (obj.has("artist_id"))
                                albumtmp.setArtistid(obj.getInt("artist_id"));
                            if (obj.has("artist_name"))
                                albumtmp.setArtistname(UnicodeUtil.convert(obj.getString("artist_name")));
                            // keys is stored without UnicodeUtil conversion, unlike artist_name.
                            if (obj.has("keys"))
                                albumtmp.setKeys(obj.getString("keys"));
                            list.add(albumtmp);
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null only when user_get_response is missing; a missing "data" gives an artist with
     * no fields set, and a JSONException gives whatever fields were set before it.
     */
    @Override
    public XiamiArtist getArtistDetail(String json) {
        XiamiArtist artisttmp = new XiamiArtist();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("logo"))
                        artisttmp.setLogo(obj.getString("logo"));
                    if (obj.has("artist_id"))
                        artisttmp.setArtistid(obj.getInt("artist_id"));
                    if (obj.has("artist_name"))
                        artisttmp.setArtistname(UnicodeUtil.convert(obj.getString("artist_name")));
                }
            } else
                artisttmp = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return artisttmp;
    }

    /**
     * Genres sit one level deeper than the other lists: the response object holds data, then an
     * object named genres, which in turn holds the genres array.
     */
    @Override
    public ArrayList<XiamiMusicStyle> getMusicStyles(String json) {
        ArrayList<XiamiMusicStyle> list = new ArrayList<XiamiMusicStyle>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("alibaba_xiami_api_tag_genrelist_get_response")) {
                obj = obj.getJSONObject("alibaba_xiami_api_tag_genrelist_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("genres")) {
                        obj = obj.getJSONObject("genres");
                        if (obj.has("genres")) {
                            JSONArray array = obj.getJSONArray("genres");
                            for (int i = 0; i < array.length(); i++) {
                                obj = array.getJSONObject(i);
                                XiamiMusicStyle style = new XiamiMusicStyle();
                                // cn_name becomes the style name as it is, with no UnicodeUtil
                                // conversion.
                                if (obj.has("cn_name"))
                                    style.setName(obj.getString("cn_name"));
                                if (obj.has("id"))
                                    style.setId(obj.getInt("id"));
                                list.add(style);
                            }
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Converts each array element with getSong, stopping after num entries when num is positive;
     * zero or a negative num means no limit, so an array of 10 songs with num 3 yields elements 0,
     * 1 and 2, and with num -1 yields all 10.
     */
    public ArrayList<ActSong> getSongs(JSONArray object, int num) {
        ArrayList<ActSong> list = new ArrayList<ActSong>();
        try {
            JSONObject obj;
            for (int i = 0; i < object.length(); i++) {
                // The cap is checked before reading the element, so entries past the limit are
                // never parsed.
                if (num > 0)
                    if (i >= num)
                        break;
                // A non-object element throws here, which ends the loop and returns the songs
                // collected before it; a bad field inside a valid object does not stop the loop,
                // because getSong catches its own errors.
                obj = object.getJSONObject(i);
                ActSong songtmp = getSong(obj);
                list.add(songtmp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Songs are nested as data.songs.songs; null is returned only when the top response key is
     * missing, and an empty list when any inner level is missing.
     */
    @Override
    public ArrayList<ActSong> getMusicStyleSongs(String json) {
        ArrayList<ActSong> list = new ArrayList<ActSong>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("alibaba_xiami_api_tag_genre_song_get_response")) {
                obj = obj.getJSONObject("alibaba_xiami_api_tag_genre_song_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("songs")) {
                        obj = obj.getJSONObject("songs");
                        if (obj.has("songs")) {
                            list = getSongs(obj.getJSONArray("songs"), -1);
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Flattens grouped chart entries: each element of the data array is a category holding an
     * "items" array, and every item becomes one XiamiBillboard tagged with that category's name.
     */
    @Override
    public ArrayList<XiamiBillboard> getBillboard(String json) {
        ArrayList<XiamiBillboard> list = new ArrayList<XiamiBillboard>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    // Here data is read as an array, not an object as in the album and artist
                    // parsers.
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        // An empty string is used when a group has no category, so every billboard
                        // still gets a non-null category.
                        String category = "";
                        if (obj.has("category")) {
                            category = UnicodeUtil.convert(obj.getString("category"));
                        }
                        // items is read without a has() check, so a group lacking it throws, and
                        // the loop stops with only the entries collected so far.
                        JSONArray array1 = obj.getJSONArray("items");
                        for (int j = 0; j < array1.length(); j++) {
                            XiamiBillboard style = new XiamiBillboard();
                            style.setCategory(category);
                            // obj is reassigned to the item here, which is safe because the outer
                            // loop reloads obj from array at the start of each group.
                            obj = array1.getJSONObject(j);
                            if (obj.has("title"))
                                style.setTitle(UnicodeUtil.convert(obj.getString("title")));
                            if (obj.has("cont"))
                                style.setCont(UnicodeUtil.convert(obj.getString("cont")));
                            if (obj.has("logo"))
                                style.setLogo(obj.getString("logo"));
                            if (obj.has("logo_middle"))
                                style.setLogomiddle(obj.getString("logo_middle"));
                            if (obj.has("update_date"))
                                style.setUpdatedate(UnicodeUtil.convert(obj.getString("update_date")));
                            if (obj.has("type"))
                                style.setType(obj.getString("type"));
                            if (obj.has("share_type"))
                                style.setSharetype(obj.getString("share_type"));
                            if (obj.has("object_id"))
                                style.setObjectid(obj.getInt("object_id"));
                            list.add(style);
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Flattens radio groups the same way getBillboard does, but a group without "radios" is
     * skipped instead of ending the parse.
     */
    @Override
    public ArrayList<XiamiChannel> getFMChannel(String json) {
        ArrayList<XiamiChannel> list = new ArrayList<XiamiChannel>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        String category = "";
                        if (obj.has("type_name")) {
                            category = UnicodeUtil.convert(obj.getString("type_name"));
                        }
                        if (obj.has("radios")) {
                            JSONArray array1 = obj.getJSONArray("radios");
                            for (int j = 0; j < array1.length(); j++) {
                                XiamiChannel style = new XiamiChannel();
                                // Every channel in a group gets that group's type_name, or "" when
                                // the group has none.
                                style.setTypename(category);
                                obj = array1.getJSONObject(j);
                                if (obj.has("name"))
                                    style.setName(UnicodeUtil.convert(obj.getString("name")));
                                if (obj.has("logo"))
                                    style.setLogo(obj.getString("logo"));
                                // type is stored as the channel's type id, and id as its own id.
                                if (obj.has("type"))
                                    style.setTypeid(obj.getInt("type"));
                                if (obj.has("id"))
                                    style.setId(obj.getInt("id"));
                                list.add(style);
                            }
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Recommended channels come as a flat data array with no grouping, so typename is never set,
     * and the entry's title, not a name key, becomes the channel name.
     */
    @Override
    public ArrayList<XiamiChannel> getRecommendFMChannel(String json) {
        ArrayList<XiamiChannel> list = new ArrayList<XiamiChannel>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    JSONArray array1 = obj.getJSONArray("data");
                    for (int j = 0; j < array1.length(); j++) {
                        XiamiChannel style = new XiamiChannel();
                        obj = array1.getJSONObject(j);
                        if (obj.has("title"))
                            style.setName(UnicodeUtil.convert(obj.getString("title")));
                        if (obj.has("logo"))
                            style.setLogo(obj.getString("logo"));
                        if (obj.has("type"))
                            style.setTypeid(obj.getInt("type"));
                        if (obj.has("id"))
                            style.setId(obj.getInt("id"));
                        list.add(style);
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The list starts as null rather than empty, so a missing user_get_response, data or songs
     * key, or a parse failure before the songs are read, all return null; num is passed on to
     * getSongs as its limit.
     */
    @Override
    public ArrayList<ActSong> getBaseSong(String json, int num) {
        ArrayList<ActSong> list = null;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("songs")) {
                        list = getSongs(obj.getJSONArray("songs"), num);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Search results nest one level deeper than getBaseSong, as data.songs.data, and the same
     * null-on-missing rule applies.
     */
    @Override
    public ArrayList<ActSong> searchSong(String json, int num) {
        ArrayList<ActSong> list = null;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("songs")) {
                        obj = obj.getJSONObject("songs");
                        if (obj.has("data")) {
                            list = getSongs(obj.getJSONArray("data"), num);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps one song object; it always returns an ActSong, and a JSONException from a bad field
     * leaves the fields set before it and skips the rest.
     */
    public ActSong getSong(JSONObject obj) {
        ActSong songtmp = new ActSong();
        try {
            // The ids are read with getString and stored as strings, unlike the album and artist
            // parsers, which read their ids as ints.
            if (obj.has("song_id")) {
                songtmp.setId(obj.getString("song_id"));
            }

            if (obj.has("song_name")) {
                songtmp.setSongname(UnicodeUtil.convert(obj.getString("song_name")));
            }

            if (obj.has("album_id")) {
                songtmp.setAlbumid(obj.getString("album_id"));
            }

            if (obj.has("album_name")) {
                songtmp.setAlbumname(obj.getString("album_name"));
            }

            if (obj.has("artist_id")) {
                songtmp.setArtistid(obj.getString("artist_id"));
            }

            if (obj.has("artist_name")) {
                songtmp.setArtistname(UnicodeUtil.convert(obj.getString("artist_name")));
            }
            // play_seconds takes priority; length is used only while the duration is still 0, so
            // play_seconds 0 with length 245 gives 245, while play_seconds 200 with length 245
            // keeps 200.
            if (obj.has("play_seconds"))
                songtmp.setDuration(obj.getInt("play_seconds"));
            if (obj.has("length"))
                if (songtmp.getDuration() == 0)
                    songtmp.setDuration(obj.getInt("length"));
            if (obj.has("lyric"))
                songtmp.setLc(obj.getString("lyric"));
            // mv_id is stored as the song's link.
            if (obj.has("mv_id")) {
                songtmp.setLink(obj.getString("mv_id"));
            }
            // logo must be set before album_logo is read, because the fallback below checks
            // whether logo is still unset.
            if (obj.has("logo")) {
                songtmp.setLogo(obj.getString("logo"));
            }
            if (obj.has("album_logo")) {
                songtmp.setAlbumlogo(obj.getString("album_logo"));
                // album_logo fills in the song logo only when logo was absent or empty, so a song
                // with both keys keeps its own logo and still records the album logo separately.
                if (songtmp.getLogo() == null || songtmp.getLogo().equals(""))
                    songtmp.setLogo(obj.getString("album_logo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songtmp;
    }

    /**
     * Reads one collection from user_get_response.data, including its songs; null is returned only
     * when the top key is missing, and a JSONException leaves the fields set before the failing
     * one.
     */
    @Override
    public XiamiCollection getCollectionDetail(String json) {
        XiamiCollection collectiontmp = new XiamiCollection();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    // logo_default and avatar_default are read as booleans, while is_vip is read
                    // as an int.
                    if (obj.has("logo_default"))
                        collectiontmp.setLogodefault(obj.getBoolean("logo_default"));
                    if (obj.has("list_id"))
                        collectiontmp.setListid(obj.getInt("list_id"));
                    if (obj.has("user_id"))
                        collectiontmp.setUserid(obj.getInt("user_id"));
                    if (obj.has("collect_name"))
                        collectiontmp.setCollectname(UnicodeUtil.convert(obj.getString("collect_name")));
                    if (obj.has("logo"))
                        collectiontmp.setLogo(obj.getString("logo"));
                    if (obj.has("description"))
                        collectiontmp.setDescription(UnicodeUtil.convert(obj.getString("description")));
                    if (obj.has("songs_count"))
                        collectiontmp.setSongscount(obj.getInt("songs_count"));
                    if (obj.has("play_count"))
                        collectiontmp.setPlaycount(obj.getInt("play_count"));
                    // gmt_create and gmt_modify are read with getInt, so they must fit in an int
                    // or a JSONException ends the parse here.
                    if (obj.has("gmt_create"))
                        collectiontmp.setGmtcreate(obj.getInt("gmt_create"));
                    if (obj.has("gmt_modify"))
                        collectiontmp.setGmtmodify(obj.getInt("gmt_modify"));
                    if (obj.has("views"))
                        collectiontmp.setViews(obj.getInt("views"));
                    if (obj.has("downloads"))
                        collectiontmp.setDownloads(obj.getInt("downloads"));
                    if (obj.has("favorites"))
                        collectiontmp.setFavorites(obj.getInt("favorites"));
                    if (obj.has("comments"))
                        collectiontmp.setComments(obj.getInt("comments"));
                    if (obj.has("recommends"))
                        collectiontmp.setRecommends(obj.getInt("recommends"));
                    if (obj.has("user_name"))
                        collectiontmp.setUsername(UnicodeUtil.convert(obj.getString("user_name")));
                    if (obj.has("author_avatar"))
                        collectiontmp.setAuthoravatar(obj.getString("author_avatar"));
                    if (obj.has("avatar_default"))
                        collectiontmp.setAvatardefault(obj.getBoolean("avatar_default"));
                    if (obj.has("is_vip"))
                        collectiontmp.setIsvip(obj.getInt("is_vip"));
                    if (obj.has("reason"))
                        collectiontmp.setReason(obj.getString("reason"));
                    // With -1 every song in the collection is converted, through the same mapping
                    // as the album songs.
                    if (obj.has("songs"))
                        collectiontmp.setSongs(getSongs(obj.getJSONArray("songs"), -1));
                }
            } else
                collectiontmp = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectiontmp;
    }

    /**
     * Parses the collects array into collection summaries with the same fields as
     * getCollectionDetail except description and songs; the null, empty and partial-result rules
     * match getAlbums.
     */
    @Override
    public ArrayList<XiamiCollection> getCollection(String json) {
        ArrayList<XiamiCollection> list = new ArrayList<XiamiCollection>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("user_get_response")) {
                obj = obj.getJSONObject("user_get_response");
                if (obj.has("data")) {
                    obj = obj.getJSONObject("data");
                    if (obj.has("collects")) {
                        JSONArray array = obj.getJSONArray("collects");
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            XiamiCollection collectiontmp = new XiamiCollection();
                            if (obj.has("logo_default"))
                                collectiontmp.setLogodefault(obj.getBoolean("logo_default"));
                            if (obj.has("list_id"))
                                collectiontmp.setListid(obj.getInt("list_id"));
                            if (obj.has("user_id"))
                                collectiontmp.setUserid(obj.getInt("user_id"));
                            if (obj.has("collect_name"))
                                collectiontmp.setCollectname(UnicodeUtil.convert(obj.getString("collect_name")));
                            if (obj.has("logo"))
                                collectiontmp.setLogo(obj.getString("logo"));
                            if (obj.has("songs_count"))
                                collectiontmp.setSongscount(obj.getInt("songs_count"));
                            if (obj.has("play_count"))
                                collectiontmp.setPlaycount(obj.getInt("play_count"));
                            if (obj.has("gmt_create"))
                                collectiontmp.setGmtcreate(obj.getInt("gmt_create"));
                            if (obj.has("gmt_modify"))
                                collectiontmp.setGmtmodify(obj.getInt("gmt_modify"));

                            if (obj.has("views"))
                                collectiontmp.setViews(obj.getInt("views"));
                            if (obj.has("downloads"))
                                collectiontmp.setDownloads(obj.getInt("downloads"));
                            if (obj.has("favorites"))
                                collectiontmp.setFavorites(obj.getInt("favorites"));
                            if (obj.has("comments"))
                                collectiontmp.setComments(obj.getInt("comments"));
                            if (obj.has("recommends"))
                                collectiontmp.setRecommends(obj.getInt("recommends"));
                            if (obj.has("user_name"))
                                collectiontmp.setUsername(UnicodeUtil.convert(obj.getString("user_name")));
                            if (obj.has("author_avatar"))
                                collectiontmp.setAuthoravatar(obj.getString("author_avatar"));
                            if (obj.has("avatar_default"))
                                collectiontmp.setAvatardefault(obj.getBoolean("avatar_default"));
                            if (obj.has("is_vip"))
                                collectiontmp.setIsvip(obj.getInt("is_vip"));
                            if (obj.has("reason"))
                                collectiontmp.setReason(obj.getString("reason"));
                            // Each collection is added only after all its fields are read, so an
                            // entry that throws partway is left out of the returned list.
                            list.add(collectiontmp);
                        }
                    }
                }
            } else
                list = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
