/*
 * Calls one Xiami API method with named string parameters on a background thread, using a
 * cache-then-network pattern. The constructor derives a cache key from the method name and the
 * parameters. doInBackground first parses any cached body into the model class and publishes it,
 * which reaches onCache, then requests fresh data through XiamiClient. A fresh body that parses is
 * cached and delivered to onFinish; otherwise the cached object, or null, is delivered. The static
 * helpers fix the method name, model class and parameters for each API call and start the task.
 */
package com.quavitia.source.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import arn.utils.ACache;
import arn.utils.JsonParse;
import arn.utils.Logger;
import arn.utils.Utils;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.xiami.Collection;
import com.quavitia.source.bean.xiami.SongDetail;
import com.quavitia.source.bean.xiami.XiamiBean;
import com.quavitia.source.bean.xiami.XiamiSong;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 虾米云音乐请求处理
 */
public class XiamiTask<T> extends AsyncTask<String, T, T> {
	/*请求参数*/
	private String[] names, values;
	/**
	 * Stays null when ACache.get throws in the constructor, and then nothing is read from or
	 * written to the cache.
	 */
	private ACache aCache;
	private CCallBack<T> cCallBack;
	/**
	 * Parses both cached and fresh bodies and decides whether a body is worth caching. It must
	 * match T, because the parsed object is cast to T.
	 */
	@SuppressWarnings("rawtypes")
	private Class cls;
	/*请求缓存 名*/
	private final String CACHE_KEY;
	private static Logger logger = Logger.getLogger();

	/* 构造函数
	* @param context 应用程序上下文
	* @param cls     数据模型类，通常是xiami对应的成员实例
	* @param method  请求方法
	* @param names   参数名
	* @param values  参数值
	* @param cCallBack 回调
	* */
	@SuppressWarnings("rawtypes")
	public XiamiTask(Context context, Class<T> cls, String method, String[] names, String[] values, CCallBack<T> cCallBack) {
		// method is assigned before CACHE_KEY is built, since the key starts with it.
		this.method = method;
		this.cCallBack = cCallBack;
		this.names = names;
		this.values = values;
		this.cls = cls;
		// The key is the method followed by the names, then the values, all joined with commas.
		// Names {"id"} and values {"42"} give method + "id,42". values must be non-null and no
		// longer than names, or arraycopy throws.
		if (names != null) {
			String[] key_value = new String[names.length * 2];
			System.arraycopy(names, 0, key_value, 0, names.length);
			System.arraycopy(values, 0, key_value, names.length, values.length);
			this.CACHE_KEY = method + TextUtils.join(",", key_value);
		} else this.CACHE_KEY = method;
		// An exception from ACache.get is swallowed, leaving aCache null so the task runs without
		// a cache.
		try {
			aCache = ACache.get((Context) new WeakReference(context).get(), "xiami");
		} catch (Exception e) {
		}
	}

	//缓存
	private String getCache() {
		return aCache == null ? null : aCache.getAsString(CACHE_KEY);
	}

	//请求网络
	private String request() {
		// This one-element array is the out-parameter that XiamiClient.request fills with the
		// response body.
		String[] result = new String[1];
		if (names != null && values != null)
			logger.d("params=" + Utils.array2String(names) + ">>>>>" + Utils.array2String(values));
		XiamiClient xc = new XiamiClient();
		try {
			xc.request(method, names, values, result);
		} finally {
			// The client is closed even when request throws, and that exception still leaves
			// doInBackground.
			xc.close();
		}
		String s = result[0];
		logger.d("rsp = [" + s + "]");
		/** 缓存...*/
		if (aCache != null && JsonParse.parse(s, cls) != null) aCache.put(CACHE_KEY, s);
		return s;
	}

	@Override
	protected T doInBackground(String... params) {
		// The cache is read before the network so a stored result reaches onCache first. The fresh
		// one then reaches onFinish.
		Object tCache = JsonParse.parse(getCache(), cls);
		if (tCache != null) {
			publishProgress((T) tCache);
		}
		// fall back to the cached value when the request yields nothing
		Object tResponse = JsonParse.parse(request(), cls);
		return tResponse != null ? (T) tResponse : (T) tCache;
	}

	@Override
	protected void onPostExecute(T t) {
		if (cCallBack != null) cCallBack.onFinish(t);
		// References are dropped after delivery so the finished task holds no callback, cache or
		// parameters. Any later progress update finds cCallBack null and is ignored.
		aCache = null;
		method = null;
		names = null;
		values = null;
		cls = null;
		cCallBack = null;
	}

	@Override
	protected void onProgressUpdate(T... values) {
		// Only values[0] is read, because doInBackground publishes exactly one value per call.
		if (cCallBack != null) cCallBack.onCache(values[0]);
	}

	/*API 代码=====================================================================================================================================
	*
	*===============================================================================================================================================*/
	private String method;

	/*X seach.method*/
	public static void searchSongs(Context context, String key, int limit, int page, ExecutorService executorService, CCallBack<XiamiBean.SearchSosng> cCallBack) {
		// Each helper like this builds one task with a fixed API method name and parameter arrays.
		// It runs the task on the given executor, or on a new cached thread pool when that is
		// null.
		new XiamiTask<XiamiBean.SearchSosng>(context,
				XiamiBean.SearchSosng.class,
				"alibaba.xiami.api.search.songs.get",
				new String[]{"key", "limit", "page"},
				new String[]{key, limit + "", page + ""},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	/**
	 * This overload sends limit "1" and no page, so its cache key differs from the paged overload
	 * even for the same search key.
	 */
	public static void searchSongs(Context context, String key, ExecutorService executorService, CCallBack<XiamiBean.SearchSosng> cCallBack) {
		new XiamiTask<XiamiBean.SearchSosng>(context,
				XiamiBean.SearchSosng.class,
				"alibaba.xiami.api.search.songs.get",
				new String[]{"key", "limit"},
				new String[]{key, "1"},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void searchAlbum(Context context, String key, int limit, int page, ExecutorService executorService, CCallBack<XiamiBean.AlbumSearch> cCallBack) {
		new XiamiTask<XiamiBean.AlbumSearch>(context,
				XiamiBean.AlbumSearch.class,
				"alibaba.xiami.api.search.albums.get",
				new String[]{"key", "limit", "page"},
				new String[]{key, limit + "", page + ""},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void searchArtist(Context context, String key, int limit, int page, ExecutorService executorService, CCallBack<XiamiBean.SearchArtist> cCallBack) {
		new XiamiTask<XiamiBean.SearchArtist>(context,
				XiamiBean.SearchArtist.class,
				"alibaba.xiami.api.search.artists.get",
				new String[]{"key", "limit", "page"},
				new String[]{key, limit + "", page + ""},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	/**
	 * Both callbacks read userGetResponse.data.song. A missing link throws NullPointerException,
	 * which is caught; the caller gets no callback for a cached response and onFailure for the final one.
	 */
	public static void getSoundDetail(Context context, final String songId, final CCallBack<SonaSound> cCallBack) {
		// Unlike most helpers it takes no executor and runs on a new cached thread pool.
		new XiamiTask<SongDetail>(context,
				SongDetail.class,
				"alibaba.xiami.api.song.detail.get",
				new String[]{"id"},
				new String[]{songId},
				new CCallBack<SongDetail>() {
					@Override
					public void onCache(SongDetail songDetail) {
						try {
							SonaSound sound = XiamiSong.convertTrack(songDetail.userGetResponse.data.song);
							cCallBack.onCache(sound);
						} catch (NullPointerException npe) {
							npe.printStackTrace();
						}
					}

					@Override
					public void onFinish(SongDetail songDetail) {
						try {
							SonaSound sound = XiamiSong.convertTrack(songDetail.userGetResponse.data.song);
							cCallBack.onFinish(sound);
						} catch (NullPointerException npe) {
							npe.printStackTrace();
							cCallBack.onFailure(-80000002, "");
						}
					}

					@Override
					public void onFailure(int errorNo, String error) {
						// A failure reported to this wrapper is forwarded with the same fixed
						// code, dropping the original errorNo and message.
						cCallBack.onFailure(-80000002, "");
					}
				}
		).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
	}

	/*X collect.method*/
	public static void collectionDetails(Context context, String id, ExecutorService executorService, CCallBack<XiamiBean.CollectionDetails> cCallBack) {
		new XiamiTask<XiamiBean.CollectionDetails>(context,
				XiamiBean.CollectionDetails.class,
				"alibaba.xiami.api.collect.detail.get",
				new String[]{"id"},
				new String[]{id},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void getCollections(Context context, int hotness, int limit, ExecutorService executorService, CCallBack<Collection> cCallBack) {
		// hotness is sent as the page parameter and description is fixed to "0". For example,
		// hotness 2 and limit 10 give the values {"0", "10", "2"}.
		new XiamiTask<Collection>(context,
				Collection.class,
				"alibaba.xiami.api.collect.recommend.get",
				new String[]{"description", "limit", "page"},
				new String[]{"0", limit + "", hotness + ""},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}


	/*X artist.method*/
	public static void artistDetais(Context context, String id, ExecutorService executorService, CCallBack<XiamiBean.XiamiArtistDetails> cCallBack) {
		new XiamiTask<XiamiBean.XiamiArtistDetails>(context,
				XiamiBean.XiamiArtistDetails.class,
				"alibaba.xiami.api.artist.detail.get",
				new String[]{"id"},
				new String[]{id},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	/**
	 * @param type musician, english
	 */
	public static void getArtists(Context context, String type, ExecutorService executorService, CCallBack<XiamiBean.Artists> cCallBack) {
		// The type is checked before any task is created. Any value outside the six listed cases
		// throws IllegalArgumentException, and a null type throws NullPointerException from the
		// string switch.
		switch (type) {
			case "all":
			case "chinese":
			case "musician":
			case "english":
			case "japanese":
			case "korea":
				break;
			default:
				throw new IllegalArgumentException("type sets [all, chinese, musician, english, japanese, korea]");
		}
		new XiamiTask<XiamiBean.Artists>(context,
				XiamiBean.Artists.class,
				"alibaba.xiami.api.artist.musiclist.get",
				new String[]{"type"},
				new String[]{type},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void artistHotSongs(Context context, String id, ExecutorService executorService, CCallBack<XiamiBean.ArtistHotSongs> cCallBack) {
		new XiamiTask<XiamiBean.ArtistHotSongs>(context,
				XiamiBean.ArtistHotSongs.class,
				"alibaba.xiami.api.artist.hotSongs.get",
				new String[]{"id"},
				new String[]{id},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void artistHotAlbum(Context context, String id, int limit, int page, ExecutorService executorService, CCallBack<XiamiBean.ArtistHotAlbums> cCallBack) {
		new XiamiTask<XiamiBean.ArtistHotAlbums>(context,
				XiamiBean.ArtistHotAlbums.class,
				"alibaba.xiami.api.artist.albums.get",
				new String[]{"id", "limit", "page"},
				new String[]{id, limit + "", page + ""},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}
	/*X rank.method*/

	public static void getRankIndex(Context context, ExecutorService executorService, CCallBack<XiamiBean.RankIndex> cCallBack) {
		// With null names and values, the cache key is just the method name and no parameters are
		// logged.
		new XiamiTask<XiamiBean.RankIndex>(context,
				XiamiBean.RankIndex.class,
				"alibaba.xiami.api.rank.index.get",
				null,
				null,
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void getBillboardSongs(Context context, ExecutorService executorService, CCallBack<XiamiBean.RankSongs> cCallBack) {
		// The billboard and uk helpers share one API method. Only the type value differs, and with
		// it the cache key.
		new XiamiTask<XiamiBean.RankSongs>(context,
				XiamiBean.RankSongs.class,
				"alibaba.xiami.api.rank.songs.get",
				new String[]{"type"},
				new String[]{"billboard"},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

	public static void getUkSongs(Context context, ExecutorService executorService, CCallBack<XiamiBean.RankSongs> cCallBack) {
		new XiamiTask<XiamiBean.RankSongs>(context,
				XiamiBean.RankSongs.class,
				"alibaba.xiami.api.rank.songs.get",
				new String[]{"type"},
				new String[]{"uk"},
				cCallBack).executeOnExecutor(executorService == null ? Executors.newCachedThreadPool() : executorService, new String[0]);
	}

}
