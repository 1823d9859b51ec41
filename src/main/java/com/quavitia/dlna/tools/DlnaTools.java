/*
 * Wraps a native DLNA library as one shared instance for pushing local music to a renderer and
 * tracking what the renderer plays. init starts the native stack and two endless background loops:
 * one refreshes the renderer and server lists every 2 s, the other polls the selected renderer's
 * media info every 5 s and reports the title and duration through PoxyService. addMediaFiles
 * registers local tracks with the native server and maps each Media id to the returned native id.
 * pushAndPlayMusic then needs that map and a renderer set through setUuidDmr. Callers should run
 * init before addMediaFiles, because addMediaFiles calls into the native object.
 */
package com.quavitia.dlna.tools;

import android.content.Context;
import android.os.Build;

import arn.utils.Logger;
import arn.utils.StringUtils;
import arn.utils.Utils;

import com.syvorix.api.Dlna;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.dlna.bean.DlnaDevice;
import com.quavitia.dlna.bean.DmsMedia;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.service.PoxyService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Dlna tools
 */
public class DlnaTools {
    /**
     * Separator between the uuid and udn fields of each line in the native device listings.
     */
    private static final String DMR_INFO_SPLIT = "&&&";
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same native
     * handle and state.
     */
    private static DlnaTools dlnaTools = new DlnaTools();
    private Logger logger = Logger.getLogger();
    private Dlna dlna;
    /**
     * Selected renderer id, always stored with the "uuid:" prefix; null until setUuidDmr is
     * called, which keeps the polling loop idle and makes pushAndPlayMusic return -2.
     */
    private String uuidDmr;
    /**
     * Local server id built from the MAC address, prefixed with "uuid:" only after the native init
     * has received the bare form.
     */
    private String uuidLocal;
    private List<Media> mediasLocal;
    /**
     * Maps Media ids to the ids the native server returned for them; it only holds tracks that had
     * a non-empty path.
     */
    private HashMap<Integer, Integer> mediaId_dlnaId_Map;
    /**
     * Media id of the last pushed track and the anchor for next/previous; -1 means nothing has
     * been pushed yet.
     */
    private int mLastMediaId = -1;
    /**
     * Replaced as a whole by the discovery thread; volatile so other threads see the latest list.
     */
    private volatile ArrayList<DlnaDevice> deviceDMRs;
    private ArrayList<DlnaDevice> deviceDMSs;
    boolean isConnect;

    /**
     * Lengths of the opening tags, used as substring start offsets, so the matched reply line must
     * begin exactly with that tag.
     */
    int CURRENT_URL_METADATA_START_LENGTH = "<CurrentURIMetaData>".length();
    String CURRENT_URL_METADATA_END = "</CurrentURIMetaData>";
    int RELTIME_START_LENGTH = "<RelTime>".length();
    String RELTIME_END = "</RelTime>";

    public List<Media> getMediasLocal() {
        return mediasLocal;
    }

    /**
     * Returns the track after the last pushed one, wrapping to the first, or null if nothing was
     * pushed, the list is missing, or the id is no longer in it. For example, with ids [4, 7, 9]
     * and last id 9 it returns the track with id 4.
     */
    public Media getNextMedia() {
        int position = -1;
        Media media = null;
        // Without a pushed track there is no position to step from.
        if (mLastMediaId == -1) {
            return media;
        }
        List<Media> medias = getMediasLocal();
        if (medias != null) {
            for (int i = 0; i < medias.size(); i++) {
                if (medias.get(i).getMediaid() == mLastMediaId) {
                    if ((i + 1) < medias.size()) {
                        position = i + 1;
                    } else {
                        // 最后一首之后回到第一首
                        position = 0;
                    }
                    break;
                }
            }
            if (position != -1) {
                media = medias.get(position);
            }
        }
        return media;
    }

    /**
     * Mirrors getNextMedia in the other direction: with ids [4, 7, 9] and last id 4 it wraps to 9.
     */
    public Media getPreviousMedia() {
        int position = -1;
        Media media = null;
        if (mLastMediaId == -1) {
            return media;
        }
        List<Media> medias = getMediasLocal();
        if (medias != null) {
            for (int i = 0; i < medias.size(); i++) {
                if (medias.get(i).getMediaid() == mLastMediaId) {
                    if ((i - 1) > -1) {
                        position = i - 1;
                    } else {
                        position = medias.size() - 1;
                    }
                    break;
                }
            }
            if (position != -1) {
                media = medias.get(position);
            }
        }
        return media;
    }

    public static DlnaTools getInstance() {
        return dlnaTools;
    }

    /**
     * Returns false only when the native init returns non-zero; a repeat call after the handle
     * exists does nothing and returns true. On success, the discovery loop and the media-info
     * polling loop are started.
     */
    public boolean init(Context activity) {
        if (dlna == null) {
            dlna = new Dlna();
            // The MAC address is joined to itself with a colon to form the local device id.
            uuidLocal = Utils.getMacAddress(activity) + ":" + Utils
                    .getMacAddress(activity);
            int i = dlna.dlnainit(uuidLocal, Build.MODEL, "", 0);
            // The prefix is added after dlnainit, so the native call receives the bare id, while
            // getFileInfo later receives the prefixed form.
            uuidLocal = "uuid:" + uuidLocal;
            if (i != 0) {
                return false;
            } else {
                startSearchDmsDmr();
                getDmrMediaInfo(activity);

            }
        }
        return true;
    }

    /**
     * 获取推送端传输音乐的信息/或者当前播放状态的信息
     */
    private void getDmrMediaInfo(final Context context) {
        // Runs for the life of the process unless a reply is empty; it only reads uuidDmr, so a
        // renderer selected later is picked up on the next 5 s tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    // No renderer is selected yet, so the loop skips the query and waits for the
                    // next tick.
                    if (uuidDmr == null) {
                        continue;
                    }
                    String dlnaGetValue = dlna.dlnaGetValue(uuidDmr, Cons.DLNA_VALUE_GET_MEDIA_INFO);
                    if (dlnaGetValue == null || dlnaGetValue.isEmpty()) {
                        // An empty reply ends this polling thread for good.
                        return;
                    }
                    // The reply is scanned line by line; only the first line holding the closing
                    // metadata tag is used.
                    String[] items_res = dlnaGetValue.trim().split("\n");
                    String programName = null;
                    String duration = null;
                    for (String s : items_res) {
                        if (s.contains(CURRENT_URL_METADATA_END)) {
                            int current_end_index = s.indexOf(CURRENT_URL_METADATA_END);
                            // Takes the escaped DIDL text between the metadata tags, which must be
                            // unescaped before it can be parsed as XML.
                            String string = s.substring(CURRENT_URL_METADATA_START_LENGTH, current_end_index);
                            //重要:先把手机端传输过来的隐藏起来的歌曲名展示
                            string = Utils.htmlReplace(string);
                            // Each break here leaves programName null, so nothing is reported on
                            // this tick.
                            if (StringUtils.isEmpty(string)) {
                                break;
                            }
                            List<DmsMedia> dmsMedias = null;
                            try {
                                dmsMedias = PullParseService.parseDmsMedia(string);
                            } catch (XmlPullParserException | IOException e) {
                                logger.e("parseDmsMedia failed: " + e);
                            }

                            if (dmsMedias == null || dmsMedias.size() < 1) {
                                logger.e("dmsMedias == null || dmsMedias.size() < 1");
                                break;
                            }
                            // Only the first entry of the metadata describes the current track.
                            DmsMedia dmsMedia = dmsMedias.get(0);
                            if (dmsMedia != null) {
                                programName = dmsMedia.dc_title;
                                duration = dmsMedia.res.duration;
                            }
                            break;
                        }
                    }

                    if (programName != null) {
                        SonaSound sonaSound = new SonaSound();
                        sonaSound.setSource("dlna");
                        sonaSound.setArtistname("本地音乐");
                        sonaSound.setName(programName);
                        if (duration != null) {//大概长度：0:03:54.000
                            // In seconds, as the play time is: "1:02:30.000" gives 3750.
                            String[] splits = duration.split(":");
                            // The duration must have at least hour, minute and second parts; the
                            // fractional seconds are cut by the int cast, so "0:03:54.900" gives
                            // 234.
                            if (splits != null && splits.length >= 3) {
                                int hour = Integer.valueOf(splits[0].trim());
                                int minute_second = Integer.valueOf(splits[1].trim());
                                minute_second = hour * 3600 + minute_second * 60 + (int) Float.parseFloat(splits[2].trim());
                                sonaSound.setDuration(minute_second);
                            }
                        }
                        // Sent on every tick that yields a title, even if the track has not
                        // changed.
                        PoxyService.autoMusicChangedCompat(context, sonaSound);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns -1 when addMediaFiles has not run or the selected renderer is not among the
     * discovered ones, -2 when no renderer is set, and 1 once the push thread starts. The result
     * of the push itself is only logged.
     */
    public int pushAndPlayMusic(int mediaId) {
        if (mediaId_dlnaId_Map == null) {
            logger.e("mediasSelfDms == null || mediaId_dlnaId_Map == null");
            return -1;
        }
        if (StringUtils.isEmpty(uuidDmr)) {
            return -2;
        }

        boolean isRight = false;//当前传入的用户udm音箱的udn是否真的存在
        if (deviceDMRs != null) {
            for (DlnaDevice deviceDMR : deviceDMRs) {
                // A substring match is used because uuidDmr carries the "uuid:" prefix.
                if (deviceDMR.uuid.contains(uuidDmr)) {
                    isRight = true;
                    break;
                }
            }
        }

        if (!isRight) {
            return -1;
        }
        // Recorded before the thread runs, so next/previous move from this track at once, and the
        // thread reads whatever id is latest when it starts.
        mLastMediaId = mediaId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uuidLocal == null) {
                    return;
                }
                // Unboxes to null for a track skipped in addMediaFiles, which then queries the
                // native server with the text "null".
                Integer dlnaMediaId = mediaId_dlnaId_Map.get(mLastMediaId);
                logger.d("id :" + mLastMediaId + " = " + dlnaMediaId);
                logger.d("uuidLocal = [" + uuidLocal + "], dlnaMediaId = [" + dlnaMediaId + "]");
                String fileInfo = dlna.getFileInfo(uuidLocal, String.valueOf(dlnaMediaId));
                logger.d("fileInfo = [" + fileInfo + "]");
                List<DmsMedia> dmsMedias = null;
                try {
                    dmsMedias = PullParseService.parseDmsMedia(fileInfo);
                } catch (XmlPullParserException | IOException ignored) {
                }

                // The file info is DIDL metadata; its first res element gives the URL handed to
                // the renderer.
                if (dmsMedias == null || dmsMedias.size() < 1) {
                    logger.e("dmsMedias == null || dmsMedias.size() < 1");
                    return;
                }

                DmsMedia dmsMedia = dmsMedias.get(0);
                if (dmsMedia == null) {
                    logger.e("dmsMedia == null");
                    return;
                }

                if (uuidDmr == null) {
                    return;
                }

                // The renderer is stopped before the new URL is pushed, and play is sent only
                // after the push.
                dlna.dlnaStop(uuidDmr);
                dlna.dlnaPushMusic(uuidDmr, dmsMedia.res.res, fileInfo);
                dlna.dlnaPaly(uuidDmr);
            }
        }).start();
        return 1;
    }

    /**
     * The volume is passed as given; no range is checked here.
     */
    public void setVolume(final int volume) {
        if (dlna != null && uuidDmr != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dlna.dlnaSetVolume(uuidDmr, volume);
                }
            }).start();
        }
    }

    public void play() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dlna != null && uuidDmr != null) {
                    dlna.dlnaPaly(uuidDmr);
                }
            }
        }).start();
    }

    public void pause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dlna != null && uuidDmr != null) {
                    dlna.dlnaPause(uuidDmr);
                }
            }
        }).start();
    }

    public void setPlayProgress(final int playtime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dlna != null && uuidDmr != null) {
                    // The renderer expects an hh:mm:ss target, so the seconds are converted first.
                    dlna.dlnaSeek(uuidDmr, Utils.covertSecondTohhmmss(playtime));
                }
            }
        }).start();
    }

    //    设置提供推送音乐给dlna设备的uuid
    public void setUuidDmr(String uuidDmr) {
        // Callers pass the bare id; the prefix makes it match discovered device ids and the stored
        // form.
        this.uuidDmr = "uuid:" + uuidDmr;

        // Subscribing is skipped until init has created the native handle. The thread reads the
        // field, so it subscribes the latest value.
        if (dlna != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dlna.dlnaSubscribe(DlnaTools.this.uuidDmr);
                }
            }).start();
        }
    }

    public void startDms() {
        if (dlna != null) {
            dlna.serverStart();
        }
    }

    /**
     * A null list leaves the previous list and map in place. Otherwise both are replaced, and each
     * track with a path is registered with the native server under its file name and a duration
     * text.
     */
    public void addMediaFiles(List<Media> mediasLocal) {
        if (mediasLocal != null) {
            this.mediasLocal = mediasLocal;
            this.mediaId_dlnaId_Map = new HashMap<>(mediasLocal.size());
            for (int i = 0; i < mediasLocal.size(); i++) {
                Media media = mediasLocal.get(i);
                String localPath = media.getPath();
                if (!StringUtils.isEmpty(localPath)) {
                    logger.d("  " + media.getDuration());
                    // Media durations are in milliseconds; 185000 becomes 185 seconds, shown as
                    // "03:05".
                    int allTime = media.getDuration().intValue() / 1000;//秒
                    String friendlyTime = getFriendlyTime(allTime);
                    // Keeps only the file name; a path with no separator keeps the whole string
                    // because lastIndexOf returns -1.
                    String localName = localPath.substring(localPath.lastIndexOf(File.separator) + 1);
                    int dlnaMediaId = dlna.addMiderFile2(localName, localPath, friendlyTime);
                    mediaId_dlnaId_Map.put(media.getMediaid(), dlnaMediaId);
                    logger.d("put = [" + media.getMediaid() + "=" + dlnaMediaId + "]");
                }
            }
        }
    }

    /**
     * @param second，，180
     * @return 03:00
     */
    private static String getFriendlyTime(int second) {
        // Worked case: 3725 gives hh 1, mm 2, ss 5, so "01:02:05"; hours are left out when zero,
        // so 180 gives "03:00".
        int hh = second % (60 * 60 * 60) / 60 / 60;
        int mm = second % (60 * 60) / 60;
        int ss = second % 60;

        StringBuilder time = new StringBuilder();
        time.append("");
        if (hh > 0) {
            if (hh < 10) {
                time.append("0").append(hh).append(":");
            } else {
                time.append(hh).append(":");
            }
        }
        if (mm < 10) {
            time.append("0").append(mm);
        } else {
            time.append(mm);
        }
        time.append(":");
        if (ss < 10) {
            time.append("0").append(ss);
        } else {
            time.append(ss);
        }

        return time.toString();
    }

    /**
     * 开启搜索，定时获取服务端搜索到的设备
     * dmr设备：推送音乐给dlna设备
     */
    private void startSearchDmsDmr() {
        // Loops forever, fetching both device lists every 2 s; each line of a listing is read as
        // uuid and udn split by the separator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // 获取渲染设备
                    String dmr = dlna.getRenderers();
                    // 获取所有服务端dms设备
                    String dms = dlna.getMediaServers();
                    // Fresh lists are assigned every 2 s instead of clearing the old ones; the
                    // renderer list is filled before it is published, so a reader still iterating
                    // the previous list is not disturbed.
                    ArrayList<DlnaDevice> dmrs = new ArrayList<>();
                    // A listing without any separator leaves an empty list, which makes
                    // pushAndPlayMusic fail its renderer check.
                    if (dmr != null && dmr.contains(DMR_INFO_SPLIT)) {
                        String[] split = dmr.trim().split("\n");
                        isConnect = false;
                        for (String s : split) {
                            if (s.contains(DMR_INFO_SPLIT)) {
                                // The limit of -1 keeps trailing empty fields, so a line ending
                                // with the separator still yields an empty udn.
                                String[] info = s.split(DMR_INFO_SPLIT, -1);
                                DlnaDevice device = new DlnaDevice();
                                device.uuid = info[0];
                                device.udn = info[1];
                                dmrs.add(device);
                            }
                        }
                    }
                    deviceDMRs = dmrs;

                    // Unlike the renderer list, the server list is published before it is filled.
                    deviceDMSs = new ArrayList<>();
                    if (dms != null && dms.contains(DMR_INFO_SPLIT)) {
                        String[] split = dms.trim().split("\n");
                        for (String s : split) {
                            if (s.contains(DMR_INFO_SPLIT)) {
                                String[] info = s.split(DMR_INFO_SPLIT, -1);
                                DlnaDevice device = new DlnaDevice();
                                device.uuid = info[0];
                                device.udn = info[1];
                                deviceDMSs.add(device);
                            }
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
