/*
 * Reads and rewrites a device's favorites and its user song lists. Each public change method first
 * fetches the whole current structure through getFavorite or getDeviceSongList, edits it in
 * memory, then serializes the entire structure and posts it back through saveFavorite or
 * saveDeviceSongList, so every edit is a read-modify-write of the full set. Reads pick either an
 * HTTP endpoint or SPlayPlayListManager depending on ProtocolVersion.isHttpDevice(), while writes
 * always post over HTTP. Results and errors reach the caller only through CCallBack, with the
 * codes -80000001, -80000002 and -80000003 raised locally for the cases each method checks.
 */
package com.quavitia.deviceapi.request;

import arn.utils.JsonParse;
import arn.utils.StringUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.entity.DeviceSongList;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.DeviceFavorite;
import com.quavitia.splay.entity.DeviceSong;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.utils.ProtocolVersion;
import com.quavitia.utils.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; get, post and logger are called unqualified and so come from Task.
 */
public class FavoriteTask extends Task {

    private static final String ACTION_DEVICE_SONG_LIST_GET = ":10240/ram/playlist.json";
    private static final String ACTION_DEVICE_FAVORITE_LIST_GET = ":10240/ram/favorite.json";

    /**
     * Write targets used by saveDeviceSongList and saveFavorite respectively.
     */
    private static final String ACTION_DEVICE_SONG_LIST = ":10240/rom/private/music/playlist";
    private static final String ACTION_DEVICE_FAVORITE_LIST = ":10240/rom/private/music/favorite";


    /**
     * 获取完整收藏列表
     */
    public static void getFavorite(String ip, CCallBack<DeviceFavoriteList> callback) {
        // The HTTP branch parses the JSON itself; the other branch asks SPlayPlayListManager and
        // converts its result, so callers get a DeviceFavoriteList either way.
        if (ProtocolVersion.isHttpDevice()) {
            // With a null ip or callback the HTTP branch does nothing at all and no callback is
            // ever invoked; the SPlay branch below has no such check.
            if (ip != null && callback != null) {
                String url = "http://" + ip + ACTION_DEVICE_FAVORITE_LIST_GET;
                get(url, new CCallBack<String>() {
                    @Override
                    public void onFinish(String response) {
                        // A response that does not parse, or parses without a playlist array, is
                        // reported as -80000003 below.
                        DeviceFavoriteList deviceFavoriteList = JsonParse.parse(response, DeviceFavoriteList.class);
                        if (deviceFavoriteList != null && deviceFavoriteList.playlist != null) {
                            List<DeviceFavoriteList.SingleList> playLists = deviceFavoriteList.playlist;
                            // count is overwritten with the size of each parsed song list, so
                            // callers see the number of songs actually present in the body.
                            for (DeviceFavoriteList.SingleList singleList : playLists) {
                                singleList.count = singleList.getSongList().size();
                            }
                            callback.onFinish(deviceFavoriteList);
                        } else {
                            // addSoundToFavorite treats exactly this code as an empty device and
                            // builds a new favorite set instead of failing.
                            callback.onFailure(-80000003, "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String tips) {
                        // Transport failures keep their original code and text here, unlike
                        // getDeviceSongList which replaces them.
                        callback.onFailure(code, tips);
                    }
                });
            }
        } else {
            // count is not recomputed on this path; the converted list is passed on as
            // toDeviceFavoriteList builds it.
            SPlayPlayListManager.instance().getFavorite(ip, new CCallBack<DeviceFavorite>() {
                @Override
                public void onFinish(DeviceFavorite deviceFavorite) {
                    if (deviceFavorite != null) {
                        callback.onFinish(deviceFavorite.toDeviceFavoriteList());
                    } else {
                        // A null result from the manager maps to the same -80000003 as an
                        // unparsable HTTP response.
                        callback.onFailure(-80000003, "");
                    }
                }

                @Override
                public void onFailure(int code, String tips) {
                    callback.onFailure(code, tips);
                }
            });
        }
    }

    /**
     * 获取完整的音乐列表
     */
    public static void getDeviceSongList(String ip, CCallBack<DeviceSongList> callback) {
        // No null checks on ip or callback here; a null ip simply yields a URL containing "null".
        if (ProtocolVersion.isHttpDevice()) {
            String url = "http://" + ip + ACTION_DEVICE_SONG_LIST_GET;
            get(url, new CCallBack<String>() {
                @Override
                public void onFinish(String response) {
                    DeviceSongList deviceSongList = JsonParse.parse(response, DeviceSongList.class);
                    // Only the top-level object is checked; a null playlist still counts as
                    // success, so each caller checks playlist itself.
                    if (deviceSongList != null) {
                        callback.onFinish(deviceSongList);
                    } else {
                        // createDeviceSongList treats -80000003 as an empty device and writes a
                        // first list with id 0.
                        callback.onFailure(-80000003, "");
                    }
                }

                @Override
                public void onFailure(int code, String tips) {
                    // The transport code and text are dropped and replaced by -80000002, so
                    // callers that forward codes never see the underlying error.
                    callback.onFailure(-80000002, "");
                }
            });
        } else {
            // Non-HTTP devices are read through the manager and converted with toDeviceSongList,
            // so both branches hand the same type to the callback.
            SPlayPlayListManager.instance().getDeviceSong(ip, new CCallBack<DeviceSong>() {
                @Override
                public void onFinish(DeviceSong deviceSong) {
                    if (deviceSong != null) {
                        callback.onFinish(deviceSong.toDeviceSongList());
                    } else {
                        callback.onFailure(-80000003, "");
                    }
                }

                @Override
                public void onFailure(int code, String tips) {
                    // Failures from the manager are also collapsed to -80000002.
                    callback.onFailure(-80000002, "");
                }
            });
        }

    }

    /**
     * 移除收藏
     */
    public static void removeSongFromFavorite(String ip, final List<SonaSound> sonaSounds,
                                              final CCallBack userCallBack) {
        // On invalid input only a log line is written and the callback is never called.
        if (sonaSounds == null || sonaSounds.size() == 0 || userCallBack == null) {
            logger.e("sonaSounds == null || sonaSounds.size() == 0 || userCallBack == null");
            return;
        }

        getFavorite(ip, new CCallBack<DeviceFavoriteList>() {

            @Override
            public void onFinish(DeviceFavoriteList deviceFavoriteList) {
                // An empty or missing favorite set fails with -80000001 and nothing is written
                // back.
                if (deviceFavoriteList == null || deviceFavoriteList.playlist == null
                        || deviceFavoriteList.playlist.size() == 0) {
                    userCallBack.onFailure(-80000001, "读取收藏失败");
                    return;
                }

                // The type of the first sound alone selects which favorite list is edited.
                // Example: sounds of types [0, 2] search only the list with id 0, so the type-2
                // sound is never removed.
                int type = sonaSounds.get(0).getType();
                for (int i = 0; i < deviceFavoriteList.playlist.size(); i++) {
                    DeviceFavoriteList.SingleList singleList = deviceFavoriteList.playlist.get(i);
                    // Favorite list ids are compared directly with sound types, matching the
                    // layout addSoundToFavorite builds: 0 songs, 1 album, 2 radio.
                    if (singleList.id == type && singleList.getSongList() != null) {
                        List<DeviceFavoriteList.Song> favoritesSongList = singleList.getSongList();
                        for (int j = 0; j < favoritesSongList.size(); j++) {
                            DeviceFavoriteList.Song song = favoritesSongList.get(j);
                            for (int k = 0; k < sonaSounds.size(); k++) {
                                SonaSound sonaSound = sonaSounds.get(k);
                                // Each stored song is compared with every requested sound;
                                // SonaSound.isEq decides equality.
                                if (SonaSound.isEq(sonaSound, song.getSonaSound())) {
                                    logger.e("remove, " + sonaSound.getSource() + ", " + sonaSound.getId());
                                    // Removing at j shifts later songs left, so j-- makes the next
                                    // iteration look at the song that moved into slot j; break
                                    // stops after one removal per stored song.
                                    favoritesSongList.remove(j);
                                    j--;
                                    break;
                                }
                            }
                        }

                        // Only the first list whose id equals the type is edited.
                        break;
                    }
                }

                // The whole set is written back even when no song matched, and the caller gets the
                // result of that post.
                saveFavorite(ip, deviceFavoriteList, userCallBack);
            }

            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(code, tips);
            }
        });
    }

    /**
     * 加收藏
     */
    public static void addSoundToFavorite(String ip, List<SonaSound> sonaSounds, CCallBack userCallBack) {
        // Invalid input returns silently, without a log line or a callback.
        if (sonaSounds == null || sonaSounds.size() == 0 || userCallBack == null) {
            return;
        }

        getFavorite(ip, new CCallBack<DeviceFavoriteList>() {
            @Override
            public void onFinish(DeviceFavoriteList deviceFavoriteList) {
                // Missing pieces are filled in so the code below can always append lists and
                // sounds.
                if (deviceFavoriteList == null) {
                    deviceFavoriteList = new DeviceFavoriteList();
                }

                if (deviceFavoriteList.playlist == null) {
                    deviceFavoriteList.playlist = new ArrayList<>();
                }
                DeviceFavoriteList.SingleList songs = null;
                DeviceFavoriteList.SingleList album = null;
                DeviceFavoriteList.SingleList radio = null;

                // Lists are located by id; if two lists share an id, the later one wins.
                for (int i = 0; i < deviceFavoriteList.playlist.size(); i++) {
                    DeviceFavoriteList.SingleList singleList = deviceFavoriteList.playlist.get(i);
                    if (singleList.id == 0) {
                        songs = singleList;
                    } else if (singleList.id == 1) {
                        album = singleList;
                    } else if (singleList.id == 2) {
                        radio = singleList;
                    }
                }

                // Missing lists are appended after the existing ones in the order radio, album,
                // songs; existing lists keep their positions.
                if (radio == null) {
                    radio = new DeviceFavoriteList.SingleList();
                    radio.type = "radio";
                    radio.id = 2;
                    deviceFavoriteList.playlist.add(radio);
                    // songListInstance ensures the new list has a song list before insertSound
                    // adds to it.
                    if (radio.getSongList() == null) {
                        radio.songListInstance();
                    }
                }

                if (album == null) {
                    album = new DeviceFavoriteList.SingleList();
                    album.type = "album";
                    album.id = 1;
                    deviceFavoriteList.playlist.add(album);
                    if (album.getSongList() == null) {
                        album.songListInstance();
                    }
                }

                if (songs == null) {
                    songs = new DeviceFavoriteList.SingleList();
                    songs.type = "songs";
                    songs.id = 0;
                    deviceFavoriteList.playlist.add(songs);
                    if (songs.getSongList() == null) {
                        songs.songListInstance();
                    }
                }

                // Each sound goes to the list matching its own type, unlike removal which uses
                // only the first sound's type. Example: a sound of type 5 falls to default and
                // lands in songs.
                for (int i = 0; i < sonaSounds.size(); i++) {
                    SonaSound sonaSound = sonaSounds.get(i);
                    switch (sonaSound.getType()) {
                        case 0:
                            DeviceFavoriteList.insertSound(songs, sonaSound);
                            break;
                        case 1:
                            DeviceFavoriteList.insertSound(album, sonaSound);
                            break;
                        case 2:
                            DeviceFavoriteList.insertSound(radio, sonaSound);
                            break;
                        default:
                            DeviceFavoriteList.insertSound(songs, sonaSound);
                            break;
                    }
                }

                // The merged set replaces the whole favorite set on the device.
                saveFavorite(ip, deviceFavoriteList, userCallBack);
            }

            @Override
            public void onFailure(int code, String tips) {
                // A failed read is passed to the caller as it is. Only when the device's favorites
                // did not parse or had no playlist (-80000003) does the code below write a new
                // favorite set holding only these sounds, and that write's result goes to the callback.
                if (code != -80000003) {
                    userCallBack.onFailure(code, tips);
                    return;
                }
                // The new set holds the three lists in the order radio, album, songs, the same
                // order the success path appends missing ones.
                DeviceFavoriteList deviceFavoriteList = new DeviceFavoriteList();
                deviceFavoriteList.playlist = new ArrayList<>();

                DeviceFavoriteList.SingleList radio = new DeviceFavoriteList.SingleList();
                radio.type = "radio";
                radio.id = 2;
                deviceFavoriteList.playlist.add(radio);
                if (radio.getSongList() == null) {
                    radio.songListInstance();
                }

                DeviceFavoriteList.SingleList album = new DeviceFavoriteList.SingleList();
                album.type = "album";
                album.id = 1;
                deviceFavoriteList.playlist.add(album);
                if (album.getSongList() == null) {
                    album.songListInstance();
                }

                DeviceFavoriteList.SingleList songs = new DeviceFavoriteList.SingleList();
                songs.type = "songs";
                songs.id = 0;
                deviceFavoriteList.playlist.add(songs);
                if (songs.getSongList() == null) {
                    songs.songListInstance();
                }

                for (int i = 0; i < sonaSounds.size(); i++) {
                    SonaSound sonaSound = sonaSounds.get(i);
                    switch (sonaSound.getType()) {
                        case 0:
                            DeviceFavoriteList.insertSound(songs, sonaSound);
                            break;
                        case 1:
                            DeviceFavoriteList.insertSound(album, sonaSound);
                            break;
                        case 2:
                            DeviceFavoriteList.insertSound(radio, sonaSound);
                            break;
                        // Unlike the success path, sounds of any type other than 0, 1 or 2 are
                        // dropped here instead of going to songs.
                        default:
                            break;
                    }
                }

                // The caller receives the result of this post, not the earlier read failure.
                saveFavorite(ip, deviceFavoriteList, userCallBack);
            }
        });

    }

    /**
     * Serializes every favorite list into a body of the form
     * {"favorite":[{id,type,name,song_list:[...]}, ...]} and posts it to the favorite write URL.
     * If playlist is null the body is just {} with no favorite key.
     */
    private static void saveFavorite(String ip, DeviceFavoriteList deviceFavoriteList, CCallBack sendCallBack) {
        String url = "http://" + ip + ACTION_DEVICE_FAVORITE_LIST;

        JsonObject reqBody = new JsonObject();
        List<DeviceFavoriteList.SingleList> playLists = deviceFavoriteList.playlist;
        JsonArray playlist = new JsonArray();
        if (playLists != null) {

            for (int i = 0; i < playLists.size(); i++) {
                DeviceFavoriteList.SingleList singleList = playLists.get(i);
                // Each entry starts with a fresh object, so a null list still adds an empty {}
                // below and the array keeps one element per list.
                JsonArray song_list = new JsonArray();
                JsonObject singleListObj = new JsonObject();

                if (singleList != null) {
                    // The id is sent as a string: id 2 becomes "2".
                    singleListObj.addProperty("id", "" + singleList.id);
                    // type and name are added as they are, null included, whereas
                    // saveDeviceSongList turns a null type or cover into "".
                    singleListObj.addProperty("type", singleList.type);
                    singleListObj.addProperty("name", singleList.name);

                    // A list without songs is still written, with an empty song_list array.
                    if (singleList.getSongList() != null) {
                        for (int j = 0; j < singleList.getSongList().size(); j++) {
                            DeviceFavoriteList.Song song = singleList.getSongList().get(j);
                            String sid = song.sid;
                            String fmid = song.fmid;
                            String albumid = song.albumid;
                            String source = song.source;
                            String soundUrl = song.url;
                            String name = song.name;
                            String artist = song.artist;

                            JsonObject songObj = new JsonObject();
                            // A key is added only when its value is non-null and non-empty, so
                            // null and "" both leave the key out of the song object.
                            if (sid != null && !sid.isEmpty()) {
                                songObj.addProperty("sid", sid);
                            }
                            if (fmid != null && !fmid.isEmpty()) {
                                songObj.addProperty("fmid", fmid);
                            }
                            if (albumid != null && !albumid.isEmpty()) {
                                songObj.addProperty("albumid", albumid);
                            }
                            if (source != null && !source.isEmpty()) {
                                songObj.addProperty("source", source);
                            }
                            if (soundUrl != null && !soundUrl.isEmpty()) {
                                songObj.addProperty("url", soundUrl);
                            }
                            if (name != null && !name.isEmpty()) {
                                songObj.addProperty("name", name);
                            }
                            if (artist != null && !artist.isEmpty()) {
                                songObj.addProperty("artist", artist);
                            }
                            song_list.add(songObj);
                        }
                    }
                    singleListObj.add("song_list", song_list);
                }
                playlist.add(singleListObj);
            }
            // The device expects the favorites under "favorite"; saveDeviceSongList uses
            // "playlist" instead.
            reqBody.add("favorite", playlist);
        }

        // sendCallBack receives whatever post reports, unchanged.
        post(url, reqBody.toString(), sendCallBack);
    }

    /**
     * 创建音乐列表
     */
    public static void createDeviceSongList(String ip, String name, CCallBack sendCallback) {
        // Each of these three checks returns without calling sendCallback.
        if (ip == null) {
            return;
        }

        if (name == null) {
            return;
        }

        if (sendCallback == null) {
            return;
        }

        getDeviceSongList(ip, new CCallBack<DeviceSongList>() {
            @Override
            public void onFinish(DeviceSongList deviceSongList) {
                // A null result or a null playlist is treated as a device with no lists yet.
                if (deviceSongList == null) {
                    deviceSongList = new DeviceSongList();
                }
                if (deviceSongList.playlist == null) {
                    deviceSongList.playlist = new ArrayList<>();
                }

                List<DeviceSongList.SingleList> playLists = deviceSongList.playlist;
                // At most 8 lists are allowed: with 7 existing lists the new one gets id 7, while
                // with 8 existing the request fails with -80000001.
                if (playLists.size() > 7) {
                    sendCallback.onFailure(-80000001, "max 8 songlist");
                    return;
                }
                // The new id equals the current count, which relies on ids running 0..n-1;
                // removeDeviceSongList renumbers after each removal to keep that true.
                int id = playLists.size();

                postSongListReq(deviceSongList, ip, name, id, sendCallback);
            }

            @Override
            public void onFailure(int code, String tips) {
                // A failed read is passed to the caller as it is. Only when the device's song lists
                // did not parse (-80000003) is a song-list set holding only the new list, with id 0,
                // written to the device, and that write's result goes to sendCallback.
                if (code != -80000003) {
                    sendCallback.onFailure(code, tips);
                    return;
                }
                // Only -80000003 reaches here, so the set starts empty and the new list always
                // gets id 0.
                DeviceSongList deviceSongList = new DeviceSongList();
                deviceSongList.playlist = new ArrayList<>();
                int id = deviceSongList.playlist.size();

                postSongListReq(deviceSongList, ip, name, id, sendCallback);
            }
        });
    }

    /**
     * Appends an empty list with the given name and id and type "" to deviceSongList, then saves
     * the whole set. The type is filled in later by addSongToDeviceSongList from the first sounds
     * added. Any save error is reported as -80000001 "fail", and success reports null.
     */
    private static void postSongListReq(DeviceSongList deviceSongList, String ip, String name, int id,
                                        final CCallBack userCallBack) {
        DeviceSongList.SingleList singleList = new DeviceSongList.SingleList();
        singleList.name = name;
        singleList.id = id;
        singleList.type = "";
        // song_list starts empty rather than null, so saveDeviceSongList writes an empty array for
        // it.
        singleList.song_list = new ArrayList<>();

        deviceSongList.playlist.add(singleList);
        saveDeviceSongList(ip, deviceSongList, new CCallBack() {
            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(-80000001, "fail");
            }

            @Override
            public void onFinish(Object data) {
                userCallBack.onFinish(null);
            }
        });
    }

    /**
     * 重命名音乐列表
     */
    public static void renameDeviceSongList(String ip, int songListId, String newName, final CCallBack userCallBack) {
        // No input checks here; newName may be null and is then written as the list's name.
        getDeviceSongList(ip, new CCallBack<DeviceSongList>() {
            @Override
            public void onFinish(DeviceSongList deviceSongList) {
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    userCallBack.onFailure(-80000001, "song list not exist");
                    return;
                }
                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;

                boolean exist = false;
                for (int i = 0; i < singleLists.size(); i++) {
                    DeviceSongList.SingleList singleList = singleLists.get(i);
                    // Only the first list with a matching id is renamed.
                    if (singleList.id == songListId) {
                        exist = true;
                        singleList.name = newName;
                        break;
                    }
                }

                if (!exist) {
                    userCallBack.onFailure(-80000001, "songlist not exist");
                    return;
                }

                saveDeviceSongList(ip, deviceSongList, new CCallBack<String>() {
                    @Override
                    public void onFailure(int code, String tips) {
                        // Save failures keep their code here, unlike removeDeviceSongList, which
                        // replaces them.
                        userCallBack.onFailure(code, tips);
                    }

                    @Override
                    public void onFinish(String data) {
                        // Success reports "" here, while the other song-list methods report null.
                        userCallBack.onFinish("");
                    }
                });
            }

            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(code, tips);
            }
        });
    }

    /**
     * 移除音乐列表
     */
    public static void removeDeviceSongList(String ip, int songListId, final CCallBack userCallBack) {
        getDeviceSongList(ip, new CCallBack<DeviceSongList>() {
            @Override
            public void onFinish(DeviceSongList deviceSongList) {
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    userCallBack.onFailure(-80000001, "song list not exist");
                    return;
                }
                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;

                boolean exist = false;
                for (int i = 0; i < singleLists.size(); i++) {
                    DeviceSongList.SingleList singleList = singleLists.get(i);
                    if (singleList.id == songListId) {
                        exist = true;
                        // break right after removal, so index i is not used again after the list
                        // has shifted.
                        singleLists.remove(i);
                        break;
                    }
                }

                if (!exist) {
                    userCallBack.onFailure(-80000001, "song list not exist");
                    logger.e("!exist");
                    return;
                }

                // renumber the remaining lists so ids stay contiguous
                for (int i = 0; i < singleLists.size(); i++) {
                    // Example: ids 0, 1, 2, 3 with 1 removed leave 0, 2, 3, which become 0, 1, 2,
                    // so createDeviceSongList next assigns id 3.
                    singleLists.get(i).id = i;
                }

                saveDeviceSongList(ip, deviceSongList, new CCallBack() {
                    @Override
                    public void onFailure(int code, String tips) {
                        // Any save error becomes -80000002 with a fixed message; the original code
                        // is lost.
                        userCallBack.onFailure(-80000002, "修改失败，请稍后重试");
                        logger.d("failure");
                    }

                    @Override
                    public void onFinish(Object data) {
                        userCallBack.onFinish(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(code, tips);
            }
        });
    }

    /**
     * 加歌到歌单
     */
    public static void addSongToDeviceSongList(String ip, int songListId, List<SonaSound> sonaSounds, final CCallBack userCallBack) {
        // Invalid input only logs; the callback is not called.
        if (sonaSounds == null || sonaSounds.size() == 0 || userCallBack == null) {
            logger.e("sonaSounds == null || sonaSounds.size() == 0 || userCallBack == null");
            return;
        }

        getDeviceSongList(ip, new CCallBack<DeviceSongList>() {
            @Override
            public void onFinish(DeviceSongList deviceSongList) {
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    userCallBack.onFailure(-80000001, "歌单不存在");
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    return;
                }

                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;
                boolean exist = false;
                DeviceSongList.SingleList targetSonList = null;
                for (int i = 0; i < singleLists.size(); i++) {
                    DeviceSongList.SingleList singleList = singleLists.get(i);
                    if (singleList.id == songListId) {
                        exist = true;
                        targetSonList = singleList;
                        break;
                    }
                }

                if (!exist) {
                    userCallBack.onFailure(-80000001, "歌单不存在, 请稍后重试");
                    logger.e("!exist");
                    return;
                }

                // An untyped list takes its type from the first sound: 0 "songs", 1 "album", 2
                // "radio"; any other type leaves it null, which saveDeviceSongList sends as "".
                if (targetSonList.type == null || targetSonList.type.isEmpty()) {
                    String type = null;
                    switch (sonaSounds.get(0).getType()) {
                        case 0:
                            type = "songs";
                            break;
                        case 1:
                            type = "album";
                            break;
                        case 2:
                            type = "radio";
                            break;
                    }

                    targetSonList.type = type;
                }

                // The cover is taken from the first sound only while the list has none, so later
                // additions never replace it.
                if (targetSonList.cover == null || targetSonList.cover.isEmpty()) {
                    targetSonList.cover = sonaSounds.get(0).getCover();
                }

                // A list read with no songs gets an empty one before songs are appended.
                if (targetSonList.song_list == null) {
                    targetSonList.song_list = new ArrayList<>();
                }

                // A sound is skipped when a song with the same getId is already in the list; only
                // the id is compared here, whereas removal matches with SonaSound.isEq.
                for (int i = 0; i < sonaSounds.size(); i++) {
                    SonaSound sonaSound = sonaSounds.get(i);
                    boolean notExist = true;
                    for (int j = 0; j < targetSonList.song_list.size(); j++) {
                        if (StringUtils.isEquals(targetSonList.song_list.get(j).getSonaSound().getId(), sonaSound.getId())) {
                            notExist = false;
                            break;
                        }
                    }

                    if (notExist) {
                        // New songs are appended after the existing ones, in the order given.
                        targetSonList.song_list.add(new DeviceSongList.Song(sonaSound));
                    }
                }

                // The set is written back even when every sound was already present.
                saveDeviceSongList(ip, deviceSongList, new CCallBack() {

                    @Override
                    public void onFailure(int code, String tips) {
                        userCallBack.onFailure(code, tips);
                    }

                    @Override
                    public void onFinish(Object data) {
                        userCallBack.onFinish(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(code, tips);
            }
        });
    }


    /**
     * 从歌单删歌
     */
    public static void removeSongFromDeviceSongList(String ip, int songListId, List<SonaSound> sonaSounds, final CCallBack userCallBack) {
        // Unlike the other song-list methods, this also refuses a null ip; in every case the
        // callback is not called.
        if (sonaSounds == null || sonaSounds.size() == 0 || ip == null || userCallBack == null) {
            logger.e("sonaSounds == null || sonaSounds.size() == 0 || ip == null || userCallBack == null)");
            return;
        }

        getDeviceSongList(ip, new CCallBack<DeviceSongList>() {
            @Override
            public void onFinish(DeviceSongList deviceSongList) {
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    userCallBack.onFailure(-80000001, "歌单不存在");
                    return;
                }

                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;
                boolean exist = false;
                DeviceSongList.SingleList targetSonList = null;
                for (int i = 0; i < singleLists.size(); i++) {
                    DeviceSongList.SingleList singleList = singleLists.get(i);
                    if (singleList.id == songListId) {
                        exist = true;
                        targetSonList = singleList;
                        break;
                    }
                }

                if (!exist) {
                    userCallBack.onFailure(-80000001, "歌单不存在");
                    return;
                }

                // A found list with no song_list fails instead of saving unchanged.
                if (targetSonList.song_list == null) {
                    userCallBack.onFailure(-80000001, "歌单不存在, 请刷新后重试");
                    return;
                }

                List<DeviceSongList.Song> deviceSongs = targetSonList.song_list;
                // Each stored song is checked against every requested sound; all matching songs
                // are removed, not just the first.
                for (int i = 0; i < deviceSongs.size(); i++) {
                    DeviceSongList.Song song = deviceSongs.get(i);
                    for (int j = 0; j < sonaSounds.size(); j++) {
                        SonaSound sonaSound = sonaSounds.get(j);
                        if (SonaSound.isEq(sonaSound, song.getSonaSound())) {
                            // After removal the songs shift left, so i-- re-reads the same index;
                            // break moves on after one removal per stored song.
                            targetSonList.song_list.remove(i);
                            logger.i("remove song");
                            i--;
                            break;
                        }
                    }
                }

                // The whole set is saved even if nothing matched, and any save error becomes
                // -80000002.
                saveDeviceSongList(ip, deviceSongList, new CCallBack() {

                    @Override
                    public void onFailure(int code, String tips) {
                        userCallBack.onFailure(-80000002, "修改失败，请稍后重试");
                    }

                    @Override
                    public void onFinish(Object data) {
                        userCallBack.onFinish(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String tips) {
                userCallBack.onFailure(code, tips);
            }
        });
    }

    /**
     * Serializes every song list into {"playlist":[{id,type,name,cover,song_list:[...]}, ...]} and
     * posts it to the song-list write URL, so the device receives the full set on every change. A
     * null playlist yields {} with no playlist key.
     */
    private static void saveDeviceSongList(String ip, DeviceSongList deviceSongList, CCallBack sendCallBack) {
        String url = "http://" + ip + ACTION_DEVICE_SONG_LIST;

        JsonObject reqBody = new JsonObject();
        List<DeviceSongList.SingleList> playLists = deviceSongList.playlist;
        JsonArray playlist = new JsonArray();
        if (playLists != null) {

            for (int i = 0; i < playLists.size(); i++) {
                DeviceSongList.SingleList singleList = playLists.get(i);
                JsonArray song_list = new JsonArray();
                JsonObject singleListObj = new JsonObject();

                if (singleList != null) {
                    // The id is sent as a string, e.g. 0 becomes "0".
                    singleListObj.addProperty("id", "" + singleList.id);
                    // A null type or cover is sent as "" so these keys always hold a string; name
                    // is added as it is.
                    singleListObj.addProperty("type", singleList.type == null ? "" : singleList.type);
                    singleListObj.addProperty("name", singleList.name);
                    singleListObj.addProperty("cover", singleList.cover == null ? "" : singleList.cover);

                    if (singleList.song_list != null) {
                        for (int j = 0; j < singleList.song_list.size(); j++) {
                            DeviceSongList.Song song = singleList.song_list.get(j);
                            String sid = song.sid;
                            String fmid = song.fmid;
                            String albumid = song.albumid;
                            String source = song.source;
                            String soundUrl = song.url;
                            String name = song.name;
                            String artist = song.artist;

                            JsonObject songObj = new JsonObject();
                            // Song keys appear only for non-null, non-empty values, the same rule
                            // saveFavorite applies.
                            if (sid != null && !sid.isEmpty()) {
                                songObj.addProperty("sid", sid);
                            }
                            if (fmid != null && !fmid.isEmpty()) {
                                songObj.addProperty("fmid", fmid);
                            }
                            if (albumid != null && !albumid.isEmpty()) {
                                songObj.addProperty("albumid", albumid);
                            }
                            if (source != null && !source.isEmpty()) {
                                songObj.addProperty("source", source);
                            }
                            if (soundUrl != null && !soundUrl.isEmpty()) {
                                songObj.addProperty("url", soundUrl);
                            }
                            if (name != null && !name.isEmpty()) {
                                songObj.addProperty("name", name);
                            }
                            if (artist != null && !artist.isEmpty()) {
                                songObj.addProperty("artist", artist);
                            }
                            song_list.add(songObj);
                        }
                    }
                    singleListObj.add("song_list", song_list);
                }
                // A null list still adds an empty {}, keeping one array element per list.
                playlist.add(singleListObj);
            }
            reqBody.add("playlist", playlist);
        }

        post(url, reqBody.toString(), sendCallBack);
    }

    /**
     * Scans the list's songs with SonaSound.isEq and returns true on the first match. A null list,
     * a null sound or a list without songs gives false.
     */
    private static boolean isFavoriteExist(DeviceFavoriteList.SingleList singleList, SonaSound sonaSound) {
        boolean exist = false;
        if (singleList == null || sonaSound == null || singleList.getSongList() == null) {
            return exist;
        }

        for (int i = 0; i < singleList.getSongList().size(); i++) {
            DeviceFavoriteList.Song song = singleList.getSongList().get(i);
            if (SonaSound.isEq(song.getSonaSound(), sonaSound)) {
                exist = true;
                break;
            }
        }

        return exist;
    }
}
