/*
 * Runs requests against the Ximalaya client off the main thread and hands the parsed beans to a
 * CCallBack. A caller builds a task with a Method and executes it with string parameters;
 * doInBackground sets up a client handle, refreshes the token, and switches on the Method to read
 * those parameters by position, call the matching client method and parse the JSON with JsonParse.
 * Many branches first publish a cached ACache object to onCache through onProgressUpdate, then
 * fetch fresh data, store it and return it to onFinish via onPostExecute. Three static helpers
 * create and start a task for common calls.
 */
package com.quavitia.source.task;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import arn.utils.ACache;
import arn.utils.JsonParse;
import arn.utils.Logger;
import arn.utils.NotProguard;
import arn.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.quavitia.api.Ximalaya;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**用于网络请求的异步任务类
 * 静态方法默认在 CachedThreadPool里面并发执行
 *
 * */
@NotProguard
public class XimalayaTask<T> extends AsyncTask<String, T, T> {

    /**
     * Context used only to open the "ximalaya" ACache in doInBackground; the constructor also uses
     * the argument to reach the telephony service.
     */
    private Context context;
    /**
     * Chooses the switch branch in doInBackground, which fixes how the varargs parameters are read
     * and which bean type is returned as T.
     */
    private Method method;
    /**
     * Receives onCache for published cached values and onFinish for the final result; either call
     * is skipped when this is null.
     */
    private CCallBack<T> cCallBack;
    /**
     * Device id passed to Ximalaya.Init at the start of every background run.
     */
    private String mDeviceId;
    public static final String TYPE_RADIO_NATION = "1";
    public static final String TYPE_RADIO_PROVINCE = "2";
    public static final String TYPE_RADIO_NET = "3";

    /**
     * @param context   创建该对象的context
     * @param method 要调用的方法
     * @param cCallBack   回调
     *
     * */
    public XimalayaTask(Context context, Method method, CCallBack<T> cCallBack) {
        // Only the referent is kept, so the field holds the Context itself for the life of the
        // task.
        this.context = new WeakReference<Context>(context).get();
        this.method  = method;
        this.cCallBack = cCallBack;
        // A new instance starts with this field unset, so each construction reads the device id
        // here before any request can be made.
        if (StringUtils.isEmpty(mDeviceId)) {
            // Needs a Context whose system service lookup returns a TelephonyManager; the id it
            // returns is later handed to the client unchanged.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mDeviceId = tm.getDeviceId();
        }
    }

    /**一个静态方法,自动创建对象并执行异步
     * @param context 任何context
     * @param id      id
     * @param cCallBack 回调
     */
    public static void getRadioInfo(Context context, String id, CCallBack<SonaSound> cCallBack) {

        // The id becomes param[0] of the LiveGetRadiosByIdsReturnSonaSound branch, which converts
        // the first returned radio into a SonaSound.
        XimalayaTask<SonaSound> task = new XimalayaTask<>(context, Method.LiveGetRadiosByIdsReturnSonaSound, cCallBack);
        // Each call builds its own cached thread pool, so tasks started through these helpers run
        // concurrently instead of waiting behind one another.
        task.executeOnExecutor(Executors.newCachedThreadPool(), id);

    }

    /**一个静态方法,自动创建对象并执行异步
     *
     * @param context 任何context
     * @param id      id
     * @param cCallBack 回调
     */
    public static void getTrackInfo(Context context, String id, CCallBack<SonaSound> cCallBack) {

        // The id becomes param[0] of TracksGetBatchReturnSonaSound, which parses the batch
        // response and converts its first track into a SonaSound.
        XimalayaTask<SonaSound> task = new XimalayaTask<>(context, Method.TracksGetBatchReturnSonaSound, cCallBack);
        task.executeOnExecutor(Executors.newCachedThreadPool(), id);

    }

    /**搜索专辑的静态方法*/
    public static <T> void getSearchAlbum(Context context, String key, final int page, int length, CCallBack<T> cb) {

        // For SearchAlbums the result type comes from cb's generic superclass, so cb must be an
        // anonymous subclass of a parameterized type, for example new
        // CCallBack<XimalayBean.AlbumsInfo>(){...}.
        XimalayaTask<T> task = new XimalayaTask<>(context, Method.SearchAlbums, cb);
        // The three strings arrive as param[0..2]: with key "rock", page 2 and length 20 the
        // branch reads data_id "rock", data_type "2" and page_id "20".
        task.executeOnExecutor(Executors.newCachedThreadPool(), key, page + "", length + "");
    }

    /**
     * Every cast to T here is unchecked because of erasure, so a caller whose T does not match the
     * bean its Method produces only sees a ClassCastException where it uses the value.
     */
    @Override
    protected T doInBackground(String... param) {
        // A fresh client per run; it is set up here and closed and released after the switch, so
        // no client state is shared between tasks.
        Ximalaya ximalaya = new Ximalaya();
        ximalaya.Init(mDeviceId, "", "", "4");
        Logger logger;
        logger = Logger.getLogger();
        ArrayList<Object> arrayList = null;
        T                 result    = null;
        // The handle returned here is passed to every client call in the switch and is closed
        // before returning.
        int hd = ximalaya.CreateHandle(0);
        String json;
        // Runs before any request branch, so every call in the switch uses a refreshed token.
        ximalaya.RefreshToken();
        ACache cache = null;
        try {
            // cache stays null when ACache.get throws; every branch checks it before reading or
            // writing, so requests still run without a cache.
            cache = ACache.get(context, "ximalaya");
        } catch (Exception e) {
            // 没有缓存时直接请求网络
        }
        // Method.toString() is the enum constant's name, which is also the base of every cache key
        // below.
        logger.i("=============" + method + "=============");
        try {
            switch (method) {
                case CategoriesList:
                    if (cache != null) {
                        // A cache hit is published at once so the UI can show stale data while the
                        // network request runs.
                        arrayList = (ArrayList<Object>) cache.getAsObject(method.toString());
                        if (arrayList != null) {
                            result = (T) arrayList;
                            // publishProgress is always given one value, which onProgressUpdate
                            // reads as values[0] and forwards to onCache.
                            publishProgress(result);
                        }
                    }
                    // The request still runs after a cache hit; if parsing below yields null,
                    // result keeps the cached list and onFinish receives it again.
                    json = ximalaya.CategoriesList(hd);
                    //这里是直接解析成集合，并不是解析自定义的对象
                    ArrayList<XimalayBean.Category> list = JsonParse.parse(json,
                            new TypeToken<ArrayList<XimalayBean.Category>>() {
                            }.getType());
                    if (list != null) {
                        result = (T)list;
                        // Sorting in place after the assignment means both the returned list and
                        // the cached copy are in sorted order; XimalayBean.Category must be
                        // Comparable for this to work.
                        Collections.sort(list);
                        if (cache != null) {
                            // putDebug stores the raw JSON and put stores the parsed list, both
                            // keyed by the bare method name.
                            cache.putDebug(method.toString(), json);
                            cache.put(method.toString(), list);
                        }
                    }
                    break;
                case TagsList:
                    // This branch neither reads nor stores a parsed cache entry; only the raw JSON
                    // goes through putDebug, so each run waits for the network.
                    String ids = param[0];
                    if (ids == null) {
                        break;
                    }
                    // The ids string is forwarded unchanged together with the fixed value "0".
                    json = ximalaya.TagsList(hd, ids , "0");
                    if (cache != null) {
                        cache.putDebug(method.toString(), json);
                    }
                    arrayList = JsonParse.parse(json,
                            new TypeToken<List<XimalayBean.Tag>>() {
                            }.getType());
                    if (arrayList != null) {
                        result = (T)arrayList;
                    }
                    break;
                case AlbumsHot:
                    // Four parameters are required; passing fewer throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into a null
                    // result.
                    String category_id = param[0];
                    String count       = param[1];
                    String page        = param[2];
                    String tag_name    = param[3];
                    if (category_id == null || count == null || page == null || tag_name == null) {
                        break;
                    }
                    // Every parameter is part of the key, so each page and tag has its own entry,
                    // for example "AlbumsHot_3_20_1_hot" for category 3, count 20, page 1, tag
                    // "hot".
                    String cacheName = method.toString() + "_" + category_id + "_" + count + "_" + page + "_" + tag_name;
                    logger.i("cacheName=" + cacheName);
                    if (cache != null) {
                        XimalayBean.AlbumsInfo albumsInfo = (XimalayBean.AlbumsInfo) cache.getAsObject(cacheName);
                        if (albumsInfo != null) {
                            result = (T) albumsInfo;
                            publishProgress(result);
                        }
                    }
                    // The fixed "1" is passed between count and page; the parameter order here
                    // differs from the order the task receives them.
                    json = ximalaya.AlbumsList(hd, category_id, count, "1", page, tag_name);
                    logger.i("result:" + json);
                    XimalayBean.AlbumsInfo albums = JsonParse.parse(json, XimalayBean.AlbumsInfo.class);
                    // The fresh value overwrites the cache entry only when parsing succeeds, so a
                    // failed response leaves the older entry in place.
                    if (albums != null) {
                        result = (T) albums;
                        if(cache != null){
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, albums);
                        }
                    }
                    break;
                case AlbumsBrowse:
                    String albumId    = param[0];
                    String row        = param[1];
                    String bigRank    = param[2];
                    String sourceRank = param[3];
                    // row (the sort order) is not null-checked and is passed through as it is; it is
                    // part of the cache key, so each sort order has its own entry.
                    if (albumId == null || bigRank == null || sourceRank == null) {
                        break;
                    }
                    // For album "7", row "true", bigRank "1" and sourceRank "2" the key is
                    // "AlbumsBrowse_7_true_1_2".
                    cacheName = method.toString() + "_" + albumId + "_" + row + "_" + bigRank + "_" + sourceRank;
                    XimalayBean.AlbumDetail albumDetail = null;
                    if (cache != null) {
                        albumDetail = (XimalayBean.AlbumDetail) cache.getAsObject(cacheName);
                        if (albumDetail != null) {
                            result = (T) albumDetail;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.AlbumsBrowse(hd, albumId, row, bigRank, sourceRank);
                    albumDetail = JsonParse.parse(json,
                            XimalayBean.AlbumDetail.class);
                    if (albumDetail != null) {
                        result = (T) albumDetail;
                        if (cache != null) {
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, albumDetail);
                        }
                    }
                    break;
                case LiveProvinces:
                    // No parameters are needed; the raw JSON is kept for debugging only and no
                    // parsed entry is stored.
                    json = ximalaya.LiveProvinces(hd);
                    if (cache != null) {
                        cache.putDebug(method.toString(), json);
                    }
                    arrayList = JsonParse.parse(json,
                            new TypeToken<List<XimalayBean.Province>>() {
                            }.getType());
                    if (arrayList != null) {
                        result = (T)arrayList;
                    }
                    break;
                case LiveRadios:
                    // Four parameters are read; only radio_id and domain appear in the debug key,
                    // so pages of the same list overwrite one another there.
                    String radio_id = param[0];
                    String domain   = param[1];
                    page = param[2];
                    String per_page = param[3];
                    if (radio_id == null || domain == null || page == null || per_page == null) {
                        break;
                    }
                    json = ximalaya.LiveRadios(hd, radio_id, domain, page, per_page);
                    if (cache != null) {
                        cache.putDebug(method.toString() + "_" + radio_id + "_" + domain, json);
                    }
                    XimalayBean.RadiosInfo radios = JsonParse.parse(json,
                            XimalayBean.RadiosInfo.class);
                    if (radios != null) {
                        result = (T)radios;
                    }
                    break;
                case RanksRadios:
                    // One parameter selects the ranking; its parsed list is cached under
                    // "RanksRadios_" plus the category id.
                    category_id = param[0];
                    if (category_id == null) {
                        break;
                    }
                    cacheName = method.toString() + "_" + category_id;
                    if (cache != null) {
                        arrayList = (ArrayList<Object>) cache.getAsObject(cacheName);
                        if (arrayList != null) {
                            result = (T) arrayList;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.RanksRadios(hd, category_id);
                    //这里是直接解析成集合，并不是解析自定义的对象
                    ArrayList<XimalayBean.Radio> radios1 = JsonParse.parse(json,
                            new TypeToken<ArrayList<XimalayBean.Radio>>() {
                            }.getType());
                    if (radios1 != null) {
                        result = (T)radios1;
                        if (cache != null) {
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, radios1);
                        }
                    }
                    break;
                case LiveCities:
                    // The debug key holds only the method name, so responses for different
                    // provinces replace one another.
                    String province_id = param[0];
                    if (province_id == null) {
                        break;
                    }
                    json = ximalaya.LiveCities(hd, province_id);
                    if (cache != null) {
                        cache.putDebug(method.toString(), json);
                    }
                    arrayList = JsonParse.parse(json,
                            new TypeToken<List<XimalayBean.City>>() {
                            }.getType());
                    if (arrayList != null) {
                        result = (T)arrayList;
                    }
                    break;
                case LiveGetRadiosByCity:
                    // Three parameters are required; only city_id goes into the debug key.
                    String city_id = param[0];
                    domain = param[1];
                    page = param[2];
                    if (city_id == null || domain == null || page == null) {
                        break;
                    }
                    json = ximalaya.LiveGetRadiosByCity(hd, city_id, domain, page);
                    if (cache != null) {
                        cache.putDebug(method.toString() + "_" + city_id, json);
                    }
                    XimalayBean.RadiosInfo radiosInfo = JsonParse.parse(json,
                            XimalayBean.RadiosInfo.class);
                    if (radiosInfo != null) {
                        result = (T)radiosInfo;
                    }
                    break;
                case RanksIndexList:
                    // The rank type is fixed here, so this branch reads no parameters and needs
                    // only one cache entry, keyed by the bare method name.
                    String rank_type = "1";
                    cacheName = method.toString();
                    if (cache != null) {
                        arrayList = (ArrayList<Object>) cache.getAsObject(cacheName);
                        if (arrayList != null) {
                            result = (T) arrayList;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.RanksIndexList(hd, rank_type);
                    //这里是直接解析成集合，并不是解析自定义的对象
                    ArrayList<XimalayBean.RankIndex> indexs = JsonParse.parse(json,
                            new TypeToken<ArrayList<XimalayBean.RankIndex>>() {
                            }.getType());
                    if (indexs != null) {
                        result = (T)indexs;
                        if (cache != null) {
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, indexs);
                        }
                    }
                    break;
                case RanksAlbums:
                    // RanksAlbums and RanksTracks read the same three parameters, but their keys
                    // begin with different method names, so their entries never collide.
                    bigRank = param[0];
                    sourceRank = param[1];
                    page = param[2];
                    if (bigRank == null || sourceRank == null || page == null) {
                        break;
                    }
                    cacheName = method.toString() + "_" + bigRank + "_" + sourceRank + "_" + page;
                    if (cache != null) {
                        XimalayBean.AlbumsInfo albumsInfo = (XimalayBean.AlbumsInfo) cache.getAsObject(cacheName);
                        if (albumsInfo != null) {
                            result = (T)albumsInfo;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.RanksAlbums(hd, bigRank, sourceRank, page);
                    // Reuses the albums variable declared in the AlbumsHot case; switch cases
                    // share one scope, and it is assigned here before use.
                    albums = JsonParse.parse(json, XimalayBean.AlbumsInfo.class);
                    if (albums != null) {
                        result = (T) albums;
                        if(cache != null){
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, albums);
                        }
                    }
                    break;
                case RanksTracks:
                    bigRank = param[0];
                    sourceRank = param[1];
                    page = param[2];
                    if (bigRank == null || sourceRank == null || page == null) {
                        break;
                    }
                    cacheName = method.toString() + "_" + bigRank + "_" + sourceRank + "_" + page;
                    if (cache != null) {
                        // This cached object is in an inner block, so the variable of the same
                        // name declared below does not clash with it.
                        XimalayBean.RankTrackInfo rankTrackInfo = (XimalayBean.RankTrackInfo) cache.getAsObject(cacheName);
                        if (rankTrackInfo != null) {
                            result = (T)rankTrackInfo;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.RanksTracks(hd, bigRank, sourceRank, page);
                    XimalayBean.RankTrackInfo rankTrackInfo = JsonParse.parse(json,
                            XimalayBean.RankTrackInfo.class);
                    if (rankTrackInfo != null) {
                        result = (T) rankTrackInfo;
                        if(cache != null){
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, rankTrackInfo);
                        }
                    }
                    break;
                case ColumnQualityList:
                    // Parameter order is type then id, matching both the key and the client call.
                    String data_type = param[0];
                    String data_id   = param[1];
                    if (data_type == null || data_id == null) {
                        break;
                    }
                    cacheName = method.toString() + "_" + data_type + "_" + data_id;
                    if (cache != null) {
                        XimalayBean.ColumnsInfo ColumnsInfo = (XimalayBean.ColumnsInfo) cache.getAsObject(cacheName);
                        if (ColumnsInfo != null) {
                            result = (T) ColumnsInfo;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.ColumnQualityList(hd, data_type, data_id);
                    XimalayBean.ColumnsInfo ColumnsInfo =
                            JsonParse.parse(json, XimalayBean.ColumnsInfo.class);
                    if (ColumnsInfo != null) {
                        result = (T) ColumnsInfo;
                        if(cache != null){
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, ColumnsInfo);
                        }
                    }
                    break;
                case ColumnDetail_Track:
                    // Both column branches send the same ColumnDetail request and differ only in
                    // the bean the JSON is parsed into; the caller picks the branch by the content
                    // it expects.
                    String column_id = param[0];
                    if (column_id == null) {
                        break;
                    } else {
                        json = ximalaya.ColumnDetail(hd, column_id);
                        if(cache != null){
                            // The debug key joins name and id without a separator, for example
                            // "ColumnDetail_Trackid42".
                            cache.putDebug(method.toString() + "id" + column_id, json);
                        }
                        XimalayBean.ColumnDetailTrack columnDetailTrack = JsonParse.parse(json,
                                XimalayBean.ColumnDetailTrack.class);
                        if (columnDetailTrack != null) {
                            result = (T) columnDetailTrack;
                        }
                    }
                    break;
                case ColumnDetail_Album:
                    // Parsed as ColumnDetailAlbum instead of ColumnDetailTrack; otherwise the same
                    // steps as the case above.
                    column_id = param[0];
                    if (column_id == null) {
                        break;
                    } else {
                        json = ximalaya.ColumnDetail(hd, column_id);
                        if(cache != null){
                            cache.putDebug(method.toString() + "id" + column_id, json);
                        }
                        XimalayBean.ColumnDetailAlbum columnDetailAlbum = JsonParse.parse(json,
                                XimalayBean.ColumnDetailAlbum.class);
                        if (columnDetailAlbum != null)
                            result = (T) columnDetailAlbum;
                    }
                    break;
                case LiveGetRadiosByIdsReturnSonaSound: {
                    String id;
                    id = param[0];
                    // Unlike the other branches, a null id does not stop the request; the empty
                    // string is sent instead.
                    if (id == null) {
                        id = "";
                    }
                    json = ximalaya.LiveGetRadiosByIds(hd, id);
                    if(cache != null){
                        cache.putDebug(method.toString() + "id" + id, json);
                    }
                    XimalayBean.RadiosInfo radiosInfoSingle = JsonParse.parse(json,
                            XimalayBean.RadiosInfo.class);
                    if (radiosInfoSingle != null) {
                        // Only the first radio in the response is converted; an empty or missing
                        // list leaves result null.
                        ArrayList<XimalayBean.Radio> radios2 = radiosInfoSingle.radios;
                        if (radios2 != null && radios2.size() > 0) {
                            SonaSound SonaSound;
                            // XimalayBean.covert returns an object that is cast to SonaSound here,
                            // so it must produce a SonaSound for a Radio.
                            SonaSound = (SonaSound) XimalayBean.covert(radios2.get(0));
                            result = (T) SonaSound;
                        }
                    }
                    break;
                }
                case TracksGetBatchReturnSonaSound: {
                    logger.d("**********");
                    String trackId;
                    // The tracks response is parsed with the AlbumDetail bean, whose tracks list
                    // supplies the first track to convert.
                    trackId = param[0];
                    if (trackId == null) {
                        logger.e("ids is null");
                        break;
                    }
                    logger.d("**********");
                    json = ximalaya.TracksGetBatch(hd, trackId);
                    logger.d("**********");
                    XimalayBean.AlbumDetail track = JsonParse.parse(json,
                            XimalayBean.AlbumDetail.class);
                    logger.d("**********");
                    if (track != null) {
                        // A null or empty tracks list and a failed parse are logged separately,
                        // and both leave result null.
                        ArrayList<XimalayBean.Track> tracks = track.tracks;
                        if (tracks != null && tracks.size() > 0) {
                            SonaSound SonaSound;
                            SonaSound = (SonaSound) XimalayBean.covert(tracks.get(0));
                            result = (T) SonaSound;
                            logger.d("success");
                        } else {
                            logger.e("tracks == null || tracks.size()  == 0");
                        }
                    } else {
                        logger.e("TracksGetBatchReturnSonaSound result is null");
                    }
                    break;
                }
                case AnnouncerCategory: {
                    // Needs no parameters; the list of categories is cached under the bare method
                    // name.
                    cacheName = method.toString();
                    if (cache != null) {
                        arrayList = (ArrayList<Object>) cache.getAsObject(cacheName);
                        if (arrayList != null) {
                            result = (T) arrayList;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.AnnouncerCategories(hd);
                    ArrayList<XimalayBean.AnnouncerCategory> announcerCategorys = JsonParse.parse(json,
                            new TypeToken<ArrayList<XimalayBean.AnnouncerCategory>>() {
                            }.getType());
                    if (announcerCategorys != null) {
                        result = (T) announcerCategorys;
                        if (cache != null) {
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, announcerCategorys);
                        }
                    }
                    break;
                }
                case AnnouncerList:
                    // data_id and data_type are required, while a missing page defaults to "1" and
                    // a missing size to "20".
                    data_id = param[0];
                    data_type = param[1];
                    String page_num = param[2];
                    String page_size = param[3];
                    if (data_id == null || data_type == null) {
                        break;
                    }
                    if (page_num == null) {
                        page_num = "1";
                    }
                    if (page_size == null) {
                        page_size = "20";
                    }
                    // Defaults are applied before the key is built, so a request with no page and
                    // one with page "1" size "20" share an entry such as "AnnouncerList_5_2_1_20".
                    cacheName = method.toString() + "_" + data_id + "_" + data_type + "_" + page_num + "_" + page_size;
                    if (cache != null) {
                        XimalayBean.AnnouncerList announcerList = (XimalayBean.AnnouncerList) cache.getAsObject(cacheName);
                        if (announcerList != null) {
                            result = (T) announcerList;
                            publishProgress(result);
                        }
                    }
                    json = ximalaya.AnnouncerList(hd, data_id, data_type, page_num, page_size);
                    XimalayBean.AnnouncerList announcerList = JsonParse.parse(json,
                            XimalayBean.AnnouncerList.class);
                    if (announcerList != null) {
                        result = (T) announcerList;
                        if (cache != null) {
                            cache.putDebug(cacheName, json);
                            cache.put(cacheName, announcerList);
                        }
                    }
                    break;
                case AnnouncerDetail:
                    // Only announcer_id is required; page_id and rows fall back to "1" and "20" as
                    // in AnnouncerList.
                    String announcer_id = param[0];
                    String page_id = param[1];
                    String rows = param[2];
                    if (announcer_id == null) {
                        break;
                    }
                    if (page_id == null) {
                        page_id = "1";
                    }
                    if (rows == null) {
                        rows = "20";
                    }
                    // This branch requests first and keeps only the raw JSON, with no parsed cache
                    // read or write.
                    json = ximalaya.AlbumsByAnnouncer(hd, announcer_id, page_id, rows);
                    cacheName = method.toString() + "_" + announcer_id + "_" + page_id + "_" + rows;
                    if (cache != null) {
                        cache.putDebug(cacheName, json);
                    }
                    XimalayBean.AlbumsInfo announcerDetail = JsonParse.parse(json,
                            XimalayBean.AlbumsInfo.class);
                    if (announcerDetail != null) {
                        result = (T) announcerDetail;
                    }
                    break;
                case SearchAlbums:
                    // Receives the strings from getSearchAlbum, so the helper's page lands in
                    // data_type and its length in page_id.
                    data_id = param[0];
                    data_type = param[1];
                    page_id = param[2];
                    // The fixed "0" is sent as the second argument and is also written into the
                    // debug key.
                    json = ximalaya.SearchAlbums(hd, data_id, "0", data_type, page_id);
                    cacheName = method.toString() + "_" + data_id + "_" + "0" + "_" + data_type + "_" + page_id;
                    if(cache != null){
                        cache.putDebug(cacheName, json);
                    }
                    // If cCallBack's generic superclass is a plain class, the cast to
                    // ParameterizedType throws and the catch leaves result null.
                    result = JsonParse.parseObjFromType(json, ((ParameterizedType) cCallBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                    break;
            }
        } catch (Exception e) {
            // A throwing client call, failed parse, bad cast or too few parameters all land here;
            // result keeps whatever value was set before the failure, possibly a cached one.
            e.printStackTrace();
            logger.e(e.toString());
        }
        // The catch above swallows every Exception, so the handle is closed and the client
        // released after every case that reaches the switch, a null parameter's break included.
        ximalaya.CloseHandle(hd);
        ximalaya.Release();
        // null when the parameters were missing, the request failed or the response did not parse,
        // unless a cached value was assigned earlier.
        return result;
    }

    /**
     * Runs on the main thread with the value returned by doInBackground, null included.
     */
    @Override
    protected void onPostExecute(T result) {
        if (cCallBack != null) {
            cCallBack.onFinish(result);
        }

    }

    /**
     * Runs on the main thread for each publishProgress call in doInBackground, each carrying one
     * cached value.
     */
    @Override
    protected void onProgressUpdate(T... values) {
        if (cCallBack != null) {
            cCallBack.onCache(values[0]);
        }
    }

    /**
     * The constant's name is used through toString() as the base of every cache key, so renaming
     * one leaves its existing cache entries unused.
     */
    public enum Method {
        CategoriesList,
        TagsList,
        AlbumsHot,
        AlbumsBrowse,
        LiveProvinces,
        LiveRadios,
        RanksRadios,
        LiveCities,
        LiveGetRadiosByCity,
        RanksIndexList,
        RanksAlbums,
        RanksTracks,
        ColumnQualityList,
        ColumnDetail_Track,
        ColumnDetail_Album,
        LiveGetRadiosByIdsReturnSonaSound,
        TracksGetBatchReturnSonaSound,
        AnnouncerCategory,
        AnnouncerList,
        AnnouncerDetail,
        SearchAlbums,
    }
}
