/*
 * Manages a device's favourites and named song lists through SPlaySocketManager requests on
 * "playlist.favorite" and "playlist.songlist". Most change methods first send a QUERY for the
 * current state, passing an anonymous CCallBack as the listener. In onFinish they check the state,
 * or filter the requested items against it. They then build a JSON body with one of the private
 * generate helpers and send a CONF request to the caller's listener. Every local rejection reports
 * code -80000001 through listener.onFailure. In those cases no CONF request is sent.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;
import arn.utils.StringUtils;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.entity.DeviceSongList;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.DeviceFavorite;
import com.quavitia.splay.entity.DeviceSong;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.protocol.ReqMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPlayPlayListManager extends SPlayManager {

    /**
     * Shared instance returned by instance(). The constructor is still public, and each instance
     * takes its socket manager from SPlaySocketManager.instance().
     */
    private static SPlayPlayListManager inst = new SPlayPlayListManager();
    private Logger logger = Logger.getLogger();
    private SPlaySocketManager imSocketManager;
    /**
     * Values written to the "operation" field. generateFavoriteJson also compares against INSERT
     * to decide whether name and artist are included.
     */
    private final String INSERT = "insert";
    private final String REMOVE = "del";

    public static SPlayPlayListManager instance() {
        return inst;
    }

    public SPlayPlayListManager() {
        imSocketManager = SPlaySocketManager.instance();
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }

    /**
     * The reply goes to listener. The edit methods below pass a CCallBack here so they can inspect
     * the device's current lists before changing them.
     */
    public void getDeviceSong(final String deviceIp, final Packetlistener<DeviceSong> listener) {
        imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.QUERY), listener);
    }

    /**
     * QUERY for the favourites. Its reply feeds the add and remove favourite methods.
     */
    public void getFavorite(final String deviceIp, final Packetlistener<DeviceFavorite> listener) {
        imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.favorite", ReqMsg.ReqMethod.QUERY), listener);
    }

    /**
     * Linear scan using SonaSound.isEq. A null group, sound or song list gives false, so a missing
     * group counts as "not yet favourited".
     */
    private static boolean isFavoriteExist(DeviceFavoriteList.SingleList singleList, SonaSound sonaSound) {
        if (singleList == null || sonaSound == null || singleList.getSongList() == null) return false;

        for (int i = 0; i < singleList.getSongList().size(); i++) {
            DeviceFavoriteList.Song song = singleList.getSongList().get(i);
            if (SonaSound.isEq(song.getSonaSound(), sonaSound)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds sounds to the favourites, sending only those not already present in the group that
     * matches each sound's type.
     */
    public void addSoundToFavorite(final String deviceIp, final List<SonaSound> sonasounds, final Packetlistener<RspBean> listener) {
        getFavorite(deviceIp, new CCallBack<DeviceFavorite>() {
            @Override
            public void onFinish(DeviceFavorite data) {
                // The converted list may be null or lack a playlist. Both are replaced with empty
                // ones so the duplicate check below can still run.
                DeviceFavoriteList deviceFavoriteList = data.toDeviceFavoriteList();


                if (deviceFavoriteList == null) {
                    deviceFavoriteList = new DeviceFavoriteList();
                }

                if (deviceFavoriteList.playlist == null) {
                    deviceFavoriteList.playlist = new ArrayList<>();
                }

                DeviceFavoriteList.SingleList songSingleList = null;
                DeviceFavoriteList.SingleList radioSingleList = null;
                DeviceFavoriteList.SingleList albumSingleList = null;

                // The playlist id selects the group: 2 radio, 1 album, 0 songs. Other ids are
                // ignored, and if an id repeats, the last group with that id wins.
                for (int i = 0; i < deviceFavoriteList.playlist.size(); i++) {
                    DeviceFavoriteList.SingleList singleList = deviceFavoriteList.playlist.get(i);
                    switch (singleList.id) {
                        case 2:
                            radioSingleList = singleList;
                            break;
                        case 1:
                            albumSingleList = singleList;
                            break;
                        case 0:
                            songSingleList = singleList;
                            break;
                    }
                }

                // Missing groups are built with an empty song list only so isFavoriteExist has
                // something to scan. This local copy is never sent. The request carries only the
                // filtered sounds.
                if (radioSingleList == null) {
                    radioSingleList = new DeviceFavoriteList.SingleList();
                    radioSingleList.type = "radio";
                    radioSingleList.id = 2;
                    deviceFavoriteList.playlist.add(radioSingleList);

                    if (radioSingleList.getSongList() == null) {
                        radioSingleList.songListInstance();
                    }
                }

                if (albumSingleList == null) {
                    albumSingleList = new DeviceFavoriteList.SingleList();
                    albumSingleList.type = "album";
                    albumSingleList.id = 1;
                    deviceFavoriteList.playlist.add(albumSingleList);

                    if (albumSingleList.getSongList() == null) {
                        albumSingleList.songListInstance();
                    }
                }

                if (songSingleList == null) {
                    songSingleList = new DeviceFavoriteList.SingleList();
                    songSingleList.type = "songs";
                    songSingleList.id = 0;
                    deviceFavoriteList.playlist.add(songSingleList);

                    if (songSingleList.getSongList() == null) {
                        songSingleList.songListInstance();
                    }
                }

                // Example: a song A of type 0 already in group 0, plus an album B of type 1 not in
                // group 1, gives add = [B]. A sound of any other type is always added without a
                // check.
                List<SonaSound> add = new ArrayList<>();

                // sound type: 0 song, 1 album, 2 radio
                for (int i = 0; i < sonasounds.size(); i++) {
                    SonaSound sonaSound = sonasounds.get(i);
                    switch (sonaSound.getType()) {
                        case 0:
                            if (!isFavoriteExist(songSingleList, sonaSound)) {
                                add.add(sonaSound);
                            }
                            break;
                        case 1:
                            if (!isFavoriteExist(albumSingleList, sonaSound)) {
                                add.add(sonaSound);
                            }
                            break;
                        case 2:
                            if (!isFavoriteExist(radioSingleList, sonaSound)) {
                                add.add(sonaSound);
                            }
                            break;
                        default:
                            add.add(sonaSound);
                            break;

                    }
                }

                // If every sound is already a favourite, add is empty. The request still goes out,
                // with three groups whose count is 0.
                JSONObject jsonObject = generateFavoriteJson(add, INSERT);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.favorite", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateFavoriteJson(sonasounds, INSERT);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.favorite", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });

    }

    /**
     * Removes favourites, sending only the requested sounds actually found on the device.
     * sonasounds must be non-empty, because the type of its first element selects the one group
     * that is searched.
     */
    public void removeSongFromFavorite(final String deviceIp, final List<SonaSound> sonasounds, final Packetlistener<String> listener) {
        getFavorite(deviceIp, new CCallBack<DeviceFavorite>() {
            @Override
            public void onFinish(DeviceFavorite data) {
                DeviceFavoriteList deviceFavoriteList = data.toDeviceFavoriteList();

                // Unlike the add path, an unreadable or empty favourite list is reported as a
                // failure instead of being rebuilt.
                if (deviceFavoriteList == null || deviceFavoriteList.playlist == null || deviceFavoriteList.playlist.size() == 0) {
                    listener.onFailure(-80000001, "读取收藏失败");
                    return;
                }

                List<SonaSound> remove = new ArrayList<>();
                int type = sonasounds.get(0).getType();
                // For each favourite in the matching group, the first requested sound that isEq it
                // is collected. Example: group 0 holds [A, C] and the request is [A, B], so remove
                // = [A].
                for (int i = 0; i < deviceFavoriteList.playlist.size(); i++) {
                    DeviceFavoriteList.SingleList single = deviceFavoriteList.playlist.get(i);
                    if (single.id != type) continue;
                    if (single.getSongList() == null) continue;
                    List<DeviceFavoriteList.Song> songList = single.getSongList();
                    for (int j = 0; j < songList.size(); j++) {
                        DeviceFavoriteList.Song songInFavorite = songList.get(j);

                        for (int k = 0; k < sonasounds.size(); k++) {
                            SonaSound sonaSound = sonasounds.get(k);
                            if (SonaSound.isEq(sonaSound, songInFavorite.getSonaSound())) {
                                logger.e("remove, " + sonaSound.getSource() + ", " + sonaSound.getId());
                                remove.add(sonaSound);
                                break;
                            }
                        }
                    }
                    // Only the first group whose id equals the type is searched.
                    break;
                }

                JSONObject jsonObject = generateFavoriteJson(remove, REMOVE);
                logger.e("remove, " + jsonObject);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.favorite", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateFavoriteJson(sonasounds, REMOVE);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.favorite", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Creates one new song list per name. If any argument is null, the method returns without
     * calling the listener.
     */
    public void createDeviceSongList(final String deviceIp, final List<String> songlist, final Packetlistener<String> listener) {
        if (deviceIp == null || songlist == null || listener == null) return;

        getDeviceSong(deviceIp, new CCallBack<DeviceSong>() {
            @Override
            public void onFinish(DeviceSong data) {
                DeviceSongList deviceSongList = data.toDeviceSongList();

                if (deviceSongList == null) {
                    deviceSongList = new DeviceSongList();
                }

                if (deviceSongList.playlist == null) {
                    deviceSongList.playlist = new ArrayList<>();
                }

                // Creation is refused when the device already holds 8 or more lists. With 7 lists
                // the create is sent, while with 8 onFailure is called.
                if (deviceSongList.playlist.size() > 7) {
                    listener.onFailure(-80000001, "max 8 songlist");
                    return;
                }

                JSONObject jsonObject = generateSongListJson(songlist);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateSongListJson(songlist);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Renames list id, sending the edit only if that id appears among the device's lists. id must
     * be non-null because it is unboxed for the comparison.
     */
    public void editSongList(final String deviceIp, final Integer id, final String songListName, final Packetlistener<String> listener) {
        getDeviceSong(deviceIp, new CCallBack<DeviceSong>() {
            @Override
            public void onFinish(DeviceSong data) {
                DeviceSongList deviceSongList = data.toDeviceSongList();
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    listener.onFailure(-80000001, "song list not exist");
                    return;
                }

                boolean found = false;
                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;

                for (int i = 0; i < singleLists.size(); i++) {
                    if (singleLists.get(i).id == id.intValue()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    listener.onFailure(-80000001, "songlist not exist");
                    return;
                }

                JSONObject jsonObject = generateEditListJson(id, songListName);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateEditListJson(id, songListName);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Deletes lists by id, all or nothing. The first requested id that is not on the device aborts
     * with onFailure, and nothing is sent. Example: the device has lists {3, 5} and the request is
     * [3, 4]. 3 is found, 4 is not, so no drop is sent.
     */
    public void removeDeviceSongList(final String deviceIp, final List<Integer> songlist, final Packetlistener<String> listener) {
        getDeviceSong(deviceIp, new CCallBack<DeviceSong>() {
            @Override
            public void onFinish(DeviceSong data) {
                DeviceSongList deviceSongList = data.toDeviceSongList();
                if (deviceSongList == null || deviceSongList.playlist == null) {
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    listener.onFailure(-80000001, "song list not exist");
                    return;
                }
                List<Integer> remove = new ArrayList<>();
                boolean found = false;
                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;
                for (int i = 0; i < songlist.size(); i++) {
                    found = false;
                    for (int j = 0; j < singleLists.size(); j++) {
                        if (singleLists.get(j).id == songlist.get(i).intValue()) {
                            found = true;
                            remove.add(songlist.get(i));
                            break;
                        }
                    }

                    if (!found) {
                        listener.onFailure(-80000001, "song list not exist");
                        logger.e("id:" + songlist.get(i) + " not exist");
                        return;
                    }
                }

                JSONObject jsonObject = generateDeleteListJson(remove);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateDeleteListJson(songlist);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Adds sounds to list deviceSongId once the list is confirmed to exist. Empty input or a null
     * listener returns with no callback. There is no duplicate check, so every sound is sent.
     */
    public void addSongToDeviceSongList(final String deviceIp, final Integer deviceSongId, final List<SonaSound> sonasounds, final Packetlistener<RspBean> listener) {
        if (sonasounds == null || sonasounds.size() == 0 || listener == null) {
            logger.e("sonaSounds == null || sonaSounds.size() == 0 || packetlistener == null");
            return;
        }

        getDeviceSong(deviceIp, new CCallBack<DeviceSong>() {
            @Override
            public void onFinish(DeviceSong data) {

                DeviceSongList deviceSongList = data.toDeviceSongList();

                if (deviceSongList == null || deviceSongList.playlist == null) {
                    listener.onFailure(-80000001, "歌单不存在");
                    logger.e("deviceSongList == null || deviceSongList.playlist == null");
                    return;
                }

                boolean found = false;
                List<DeviceSongList.SingleList> singleLists = deviceSongList.playlist;
                for (int i = 0; i < singleLists.size(); i++) {
                    if (singleLists.get(i).id == deviceSongId.intValue()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    listener.onFailure(-80000001, "歌单不存在, 请稍后重试");
                    logger.e("!exist");
                    return;
                }

                JSONObject jsonObject = generateOperatingListJson(deviceSongId, sonasounds, INSERT);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateOperatingListJson(deviceSongId, sonasounds, INSERT);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Removes sounds from list deviceSongId, sending only those matched against that list's
     * current song_list.
     */
    public void removeSongFromDeviceSongList(final String deviceIp, final Integer deviceSongId, final List<SonaSound> sonasounds, final Packetlistener<String> listener) {

        if (sonasounds == null || sonasounds.size() == 0 ||
                deviceIp == null || listener == null) {
            logger.e("sonaSounds == null || sonaSounds.size() == 0 || ip == null || packetlistener == null)");
            return;
        }

        getDeviceSong(deviceIp, new CCallBack<DeviceSong>() {
            @Override
            public void onFinish(DeviceSong data) {
                DeviceSongList deviceSongList = data.toDeviceSongList();

                if (deviceSongList == null || deviceSongList.playlist == null) {
                    listener.onFailure(-80000001, "歌单不存在");
                    return;
                }

                List<DeviceSongList.SingleList> playlist = deviceSongList.playlist;
                boolean find = false;
                DeviceSongList.SingleList single = null;
                // After the loop, single holds the last element examined. find confirms that
                // element is the matching list, and an empty playlist leaves find false.
                for (int i = 0; i < playlist.size(); i++) {
                    single = playlist.get(i);
                    if (single.id == deviceSongId.intValue()) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    listener.onFailure(-80000001, "歌单不存在");
                    return;
                }

                if (single.song_list == null) {
                    listener.onFailure(-80000001, "歌单不存在, 请刷新后重试");
                    return;
                }

                List<SonaSound> remove = new ArrayList<>();

                // For each song on the device, the first requested sound that isEq it is
                // collected. Example: the list holds [A, C] and the request is [A, B], so remove =
                // [A]. If nothing matches, the body carries count 0.
                for (int i = 0; i < single.song_list.size(); i++) {
                    DeviceSongList.Song song = single.song_list.get(i);
                    for (int j = 0; j < sonasounds.size(); j++) {
                        SonaSound sonaSound = sonasounds.get(j);
                        if (SonaSound.isEq(sonaSound, song.getSonaSound())) {
                            remove.add(sonaSound);
                            logger.i("remove song");
                            break;
                        }
                    }
                }

                JSONObject jsonObject = generateOperatingListJson(deviceSongId, remove, REMOVE);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }

            @Override
            public void onFailure(int code, String desc) {
                listener.onFailure(code, desc);
                JSONObject jsonObject = generateOperatingListJson(deviceSongId, sonasounds, REMOVE);
                imSocketManager.sendRequest(deviceIp, new ReqMsg("playlist.songlist", ReqMsg.ReqMethod.CONF, jsonObject), listener);
            }
        });
    }

    /**
     * Builds {"operation", "favorite": [song, album, radio]}. The three groups are always present
     * in that order, and each count equals its song_list length.
     */
    private JSONObject generateFavoriteJson(List<SonaSound> sonasounds, String operation) {

        JSONObject json = new JSONObject();
        try {

            JSONArray favoriteJsonArray = new JSONArray();
            JSONObject songJo = new JSONObject();
            JSONObject albumJo = new JSONObject();
            JSONObject radioJo = new JSONObject();
            JSONArray songJsonArray = new JSONArray();
            JSONArray albumJsonArray = new JSONArray();
            JSONArray radioJsonArray = new JSONArray();

            // A null list returns an empty object with neither "operation" nor "favorite".
            if (sonasounds != null) {
                for (int i = 0; i < sonasounds.size(); i++) {
                    SonaSound sonaSound = sonasounds.get(i);
                    JSONObject soundJson = new JSONObject();

                    String songId = sonaSound.getId();
                    String songUrl = sonaSound.getLink();
                    String songSource = sonaSound.getSource();
                    String songName = sonaSound.getName();
                    String songArtist = sonaSound.getArtistname();

                    // Null or empty fields are left out. Name and artist are written only for
                    // INSERT, so removals carry at most source, id and url.
                    if (songSource != null && !songSource.isEmpty()) {
                        soundJson.put("source", songSource);
                    }

                    if (songId != null && !songId.isEmpty()) {
                        soundJson.put("id", songId);
                    }

                    if (songUrl != null && !songUrl.isEmpty()) {
                        soundJson.put("url", songUrl);
                    }

                    if (INSERT.equals(operation)) {
                        if (songName != null && !songName.isEmpty()) {
                            soundJson.put("name", songName);
                        }

                        if (songArtist != null && !songArtist.isEmpty()) {
                            soundJson.put("artist", songArtist);
                        }
                    }

                    // The group is chosen by getTypeString. "songs" goes to the group typed
                    // "song". A sound with any other type string is left out of the body and is
                    // not counted.
                    String type = sonaSound.getTypeString();
                    if ("songs".equals(type)) {
                        songJsonArray.put(soundJson);
                    } else if ("album".equals(type)) {
                        albumJsonArray.put(soundJson);
                    } else if ("radio".equals(type)) {
                        radioJsonArray.put(soundJson);
                    }
                }

                songJo.put("type", "song");
                songJo.put("count", songJsonArray.length());
                songJo.put("song_list", songJsonArray);

                albumJo.put("type", "album");
                albumJo.put("count", albumJsonArray.length());
                albumJo.put("song_list", albumJsonArray);

                radioJo.put("type", "radio");
                radioJo.put("count", radioJsonArray.length());
                radioJo.put("song_list", radioJsonArray);

                favoriteJsonArray.put(songJo);
                favoriteJsonArray.put(albumJo);
                favoriteJsonArray.put(radioJo);

                json.put("operation", operation);
                json.put("favorite", favoriteJsonArray);
            }

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned, and callers send it
            // as is.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each name becomes {"type":"song","name":name} under "songlist", with operation "create".
     * songlist must be non-null because the loop reads it directly.
     */
    private JSONObject generateSongListJson(List<String> songlist) {

        JSONObject json = new JSONObject();
        try {

            JSONArray songlistJsonArray = new JSONArray();
            for (String s : songlist) {
                JSONObject jo = new JSONObject();
                jo.put("type", "song");
                jo.put("name", s);
                songlistJsonArray.put(jo);
            }

            json.put("operation", "create");
            json.put("songlist", songlistJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Sends a single-entry "songlist" array holding the list id and its new name, with operation
     * "edit".
     */
    private JSONObject generateEditListJson(Integer id, String name) {

        JSONObject json = new JSONObject();
        try {

            JSONArray songlistJsonArray = new JSONArray();
            JSONObject sonaSoundJo = new JSONObject();
            sonaSoundJo.put("id", id);
            sonaSoundJo.put("name", name);

            songlistJsonArray.put(sonaSoundJo);

            json.put("operation", "edit");
            json.put("songlist", songlistJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * One {"id"} object per entry, in input order, with operation "drop".
     */
    private JSONObject generateDeleteListJson(List<Integer> list) {

        JSONObject json = new JSONObject();
        try {

            JSONArray songlistJsonArray = new JSONArray();
            for (Integer id : list) {
                JSONObject idJo = new JSONObject();
                idJo.put("id", id);
                songlistJsonArray.put(idJo);
            }

            json.put("operation", "drop");
            json.put("songlist", songlistJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds {"operation", "songlist": [{"id", "count", "song_list"}]} for one device list. count
     * is the full input size, because every sound is written.
     */
    private JSONObject generateOperatingListJson(Integer deviceSongId, List<SonaSound> sonasounds, String operation) {

        JSONObject json = new JSONObject();
        try {

            JSONArray songlistJsonArray = new JSONArray();
            JSONArray songJsonArray = new JSONArray();
            JSONObject idJsonArray = new JSONObject();
            idJsonArray.put("id", deviceSongId);
            idJsonArray.put("count", sonasounds.size());

            for (SonaSound sonaSound : sonasounds) {
                JSONObject songJson = new JSONObject();
                songJson.put("source", sonaSound.getSource());
                songJson.put("name", sonaSound.getName());
                songJson.put("artist", sonaSound.getArtistname());
                // url is written only when not blank. id is written whenever it is non-null, even
                // if empty. The favourite body leaves out empty ids.
                if (!StringUtils.isBlank(sonaSound.getLink())) {
                    songJson.put("url", sonaSound.getLink());
                }

                if (sonaSound.getId() != null) {
                    songJson.put("id", sonaSound.getId());
                }
                songJsonArray.put(songJson);
            }

            idJsonArray.put("song_list", songJsonArray);
            songlistJsonArray.put(idJsonArray);
            json.put("operation", operation);
            json.put("songlist", songlistJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
