/*
 * Runs one Spotify operation, chosen by a Method value, on a background thread and reports the
 * outcome through a CCallBack. doInBackground opens a Spotify client. For every method except
 * GetLoginUrl, ExchangeToken and LoadToken, it first refreshes the token kept in the "spotify"
 * ACache, then dispatches on the method. List-style methods publish any previously cached bean as
 * progress, which reaches onCache, before fetching fresh data and storing it under the same key.
 * The final value reaches onFinish, while auth or cache failures publish several nulls that
 * onProgressUpdate turns into onFailure.
 */
package com.quavitia.source.task;

import android.content.Context;
import android.os.AsyncTask;

import arn.utils.ACache;
import arn.utils.JsonParse;
import arn.utils.Logger;

import com.quavitia.api.Spotify;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.SpotifyBean;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * spotify 云端服务 接口 访问<br>
 */
public class SpotifyTask<T> extends AsyncTask<String, T, T> {
	/*应用程序上下文*/
	private Context context;
	/*spotify 操作方式 */
	private Method method;
	/*ACache key*/
	private static final String CKEY_SPOTIFY_TOKEN = "spotify_token";
	/*执行状态 关联*/
	private CCallBack<T> cCallBack;
	/*SpotifyTask Logger*/
	private Logger logger = Logger.getLogger();

	/**
	 * The callback must be non-null. A null one is rejected with NullPointerException after the
	 * fields are set, so no task object is returned.
	 */
	public SpotifyTask(Context context, Method method, CCallBack<T> cCallBack) {
		this.context = context;
		this.method = method;
		this.cCallBack = new WeakReference<CCallBack<T>>(cCallBack).get();
		if (cCallBack == null) throw new NullPointerException("callback shouldn't be null");
	}

	/**
	 * Selects the switch branch in doInBackground. Each value's toString also starts the cache
	 * keys and log lines built there.
	 */
	public enum Method {
		/*获取spotify登录地址*/
		GetLoginUrl,
		/*根据回调地址， 刷新*/
		ExchangeToken,
		LoadToken,
		/*刷新*/
		RefreshToken,
		/*get url response String*/
		GetUrlMsg,
		/*get category*/
		Categories, CategoriesInfo,
		/*get a category`s playlist*/
		CategoriesPlayList,
		/*get a list of new releases*/
		NewRELEASEES,
		/*get a list of feature playlist*/
		ChartsPlaylists,
		/*获取专辑*/
		AlbumsInfo, AlbumsListInfo, AlbumsTracks,
		/*获取艺术家*/
		ArtistsInfo, ArtistsListInfo, ArtistsAlbums,
		ArtistsTopTracks, ArtistsRelatedArtists,
		GetAPlaylistTracks,
		/*查询track*/
		GetATrack
	}

	/*缓存*/
	private static ACache getCache(Context context) {
		// Returns null instead of throwing when ACache.get fails, and callers treat null as no
		// cache.
		try {
			return ACache.get(context, "spotify");
		} catch (Exception e) {
			return null;
		}
	}

	/*读取token*/
	public static String getToken(Context context) {
		// Returns the raw token JSON last stored by ExchangeToken or by a refresh. It is null when
		// nothing is stored or the cache cannot be opened.
		ACache mCache = getCache(context);
		return mCache == null ? null : mCache.getAsString(CKEY_SPOTIFY_TOKEN);
	}

	/**
	 * Returns null on every failure path, and onPostExecute still passes that null to onFinish, so
	 * callers must handle a null result. Every path that created a client closes its handle and
	 * releases the client before returning.
	 */
	@Override
	protected T doInBackground(String... params) {
		ACache mCache = getCache(context);
		T result = null;
		if (mCache == null) {
			errorInit();
		} else {
			/*current operator*/
			String methodString = method.toString();
			/*application*/
			Spotify spotify = new Spotify();
			/*app*/ spotify.Init();
			int handle = spotify.CreateHandle(1);
			// Only the three token-acquiring methods may run without a stored token. All others
			// need one and renew it before their own request.
			if (!(method == Method.GetLoginUrl || method == Method.ExchangeToken || method == Method.LoadToken)) {
				String token = mCache.getAsString(CKEY_SPOTIFY_TOKEN);
				if (token == null) {
					// With no stored token, the caller gets onFailure(3, null) through errorAuth
					// and then null from onFinish.
					errorAuth();
					spotify.CloseHandle(handle);
					spotify.Release();
					return result;
				} else {
					spotify.LoadToken(token);
					token = spotify.RefreshToken(handle);
					boolean b = true;
					try {
						// The refresh response counts as valid only if it has all four keys.
						// getString throws JSONException on any missing key, which sets b to false
						// and reports an auth failure instead of caching the response.
						JSONObject jsonObject = new JSONObject(token);
						@SuppressWarnings("unused")
						String access_token = jsonObject.getString("access_token");
						@SuppressWarnings("unused")
						String token_type = jsonObject.getString("token_type");
						@SuppressWarnings("unused")
						String scope = jsonObject.getString("refresh_token");
						@SuppressWarnings("unused")
						String expires_in = jsonObject.getString("expires_in");
						mCache.put(CKEY_SPOTIFY_TOKEN, token);
					} catch (JSONException e) {
						b = false;
					}
					if (!b) {
						errorAuth();
						spotify.CloseHandle(handle);
						spotify.Release();
						return result;
					}
					// RefreshToken and GetUrlMsg keep the handle created with 1. Every other
					// method closes it and continues on a new handle created with 0.
					if (!(method == Method.RefreshToken || method == Method.GetUrlMsg)) {
						spotify.CloseHandle(handle);
						handle = spotify.CreateHandle(0);
					}
				}
			}
			switch (method) {
				case GetLoginUrl:
					// The state is "sona" followed by the current time in milliseconds, so a clock
					// reading of 12345 gives "sona12345". It is passed to GetLoginUrl and written
					// to the log line.
					String state = "sona" + new Date().getTime();
					String mm = methodString + "__" + state;
					result = (T) spotify.GetLoginUrl("", state);
					logger.i(mm + ", sponse = " + result);
					break;
				case ExchangeToken:
					String exchangeUrl = params[0];
					// The URL comes from params[0], so params must hold at least one element. A
					// null URL ends the task with null and does not call onFailure.
					if (exchangeUrl == null) {
						spotify.CloseHandle(handle);
						spotify.Release();
						return result;
					}
					String token = spotify.ExchangeToken(handle, exchangeUrl);
					// Applies the same four-key check as the refresh step. A response missing any
					// key is not cached, and the task finishes with null.
					try {
						JSONObject jsonObject = new JSONObject(token);
						@SuppressWarnings("unused")
						String access_token = jsonObject.getString("access_token");
						@SuppressWarnings("unused")
						String token_type = jsonObject.getString("token_type");
						@SuppressWarnings("unused")
						String scope = jsonObject.getString("refresh_token");
						@SuppressWarnings("unused")
						String expires_in = jsonObject.getString("expires_in");
					} catch (JSONException e) {
						e.printStackTrace();
						spotify.CloseHandle(handle);
						spotify.Release();
						return result;
					}
					// Saving the token here makes it available to later tasks, which refresh it
					// before every non-token method.
					mCache.put(CKEY_SPOTIFY_TOKEN, token);
					log(methodString, "token saved");
					result = (T) token;
					break;
				case GetUrlMsg:
					String url = params[0];
					if (url == null) {
						spotify.CloseHandle(handle);
						spotify.Release();
						return result;
					}
					String response = spotify.GetUrlMsg(handle, url);
					// methodString is reused here only as the log prefix, with the URL appended.
					methodString = methodString + url + ": ";
					logger.i(methodString + response);
					result = (T) response;
					break;
				case Categories:
					// The key encodes the fixed limit 20 and offset 0 passed below, giving
					// "Categories__20_0_". Changing those arguments without changing the key would
					// publish the old page from cache.
					String key = methodString + "__20_0_";
					SpotifyBean.Get_a_List_of_Categories gCbe = (SpotifyBean.Get_a_List_of_Categories) mCache.getAsObject(key);
					if (gCbe != null) {
						// A cached bean reaches the callback's onCache before the network call,
						// because onProgressUpdate treats any single-value publish as a cache hit.
						publishProgress((T) gCbe);
					}
					// From here on, token is reused to hold each raw response body, not an auth
					// token.
					token = spotify.Categories(handle, "", "20", "0", "");
					gCbe = JsonParse.parse(token, SpotifyBean.Get_a_List_of_Categories.class);
					// Only a response that parses into the bean replaces the cache entry. A failed
					// request leaves the old entry in place and returns null.
					if (gCbe != null) {
						result = (T) gCbe;
						mCache.put(key, gCbe);
						mCache.putDebug(key, token);
					}
					logger.i(key + ", " + token);
					break;
				case CategoriesInfo:
					String CategoryId = params[0];
					token = spotify.CategoriesInfo(handle, CategoryId, "");
					// CategoriesInfo reads no cache and returns the raw string. It only writes a
					// debug copy, under a key such as "CategoriesInfo_abc" for id "abc".
					key = methodString + "_" + CategoryId;
					logger.i("cached");
					mCache.putDebug(key, token);
					result = (T) token;
					break;
				case CategoriesPlayList:
					CategoryId = params[0];
					// For id "abc" the key is "CategoriesPlayList_abc_20_0", matching the limit 20
					// and offset 0 sent below.
					key = methodString + "_" + CategoryId + "_20_0";
					SpotifyBean.Get_a_Category_s_Playlists playlists = (SpotifyBean.Get_a_Category_s_Playlists) mCache.getAsObject(key);
					if (playlists != null) {
						publishProgress((T) playlists);
					}
					token = spotify.CategoriesPlayList(handle, CategoryId, "", "20", "0");
					playlists = JsonParse.parse(token,
							SpotifyBean.Get_a_Category_s_Playlists.class);
					if (playlists != null) {
						result = (T) playlists;
						mCache.put(key, playlists);
						mCache.putDebug(key, token);
					}
					logger.i(token);
					break;
				case NewRELEASEES:
					String key2 = methodString + "__" + "20_0";
					SpotifyBean.Get_a_List_of_New_Releases newRE = (SpotifyBean.Get_a_List_of_New_Releases) mCache.getAsObject(key2);
					if (newRE != null)
						publishProgress((T) newRE);
					token = spotify.NewRELEASEES(handle, "", "20", "0");
					newRE = JsonParse.parse(token, SpotifyBean.Get_a_List_of_New_Releases.class);
					if (newRE != null) {
						result = (T) newRE;
						mCache.put(key2, newRE);
						mCache.putDebug(key2, token);
					}
					break;
				case ChartsPlaylists:
					// This key, "ChartsPlaylists_20_", has no offset part. Only the parsed bean is
					// cached here, with no debug copy.
					key = methodString + "_" + "20_";
					SpotifyBean.Get_a_List_of_Featured_Playlists old_gPs = (SpotifyBean.Get_a_List_of_Featured_Playlists) mCache.getAsObject(key);
					if (old_gPs != null)
						publishProgress((T) old_gPs);
					token = spotify.ChartsPlaylists(handle, "", "20", "");
					SpotifyBean.Get_a_List_of_Featured_Playlists chartsPlay = JsonParse.parse(token, SpotifyBean.Get_a_List_of_Featured_Playlists.class);
					if (chartsPlay != null) {
						result = (T) chartsPlay;
						mCache.put(key, chartsPlay);
					}
					break;
				case AlbumsInfo:
					String albums_id = params[0];
					// The album and artist lookups below return the raw response string with no
					// cache read or write, so T must be String for them.
					result = (T) spotify.AlbumsInfo(handle, albums_id);
					break;
				case AlbumsListInfo:
					albums_id = params[0];
					result = (T) spotify.AlbumsListInfo(handle, albums_id);
					break;
				case AlbumsTracks:
					albums_id = params[0];
					// There is no separator between the method name and the id, so album "abc"
					// gives "AlbumsTracksabc_20_0".
					key = methodString + albums_id + "_" + "20_0";
					SpotifyBean.Get_an_Album_s_Tracks einterface = (SpotifyBean.Get_an_Album_s_Tracks) mCache.getAsObject(key);
					if (einterface != null)
						publishProgress((T) einterface);
					token = spotify.AlbumsTracks(handle, albums_id, "20", "0");
					einterface = JsonParse.parse(token, SpotifyBean.Get_an_Album_s_Tracks.class);
					if (einterface != null) {
						result = (T) einterface;
						mCache.put(key, einterface);
					}
					logger.i(token);
					break;
				case ArtistsInfo:
					String Artists_id = params[0];
					result = (T) spotify.ArtistsInfo(handle, Artists_id);
					break;
				case ArtistsListInfo:
					Artists_id = params[0];
					result = (T) spotify.ArtistsListInfo(handle, Artists_id);
					break;
				case ArtistsAlbums:
					Artists_id = params[0];
					String albums_type = params[1];
					// Needs two params, the artist id and the album type. A shorter array throws
					// ArrayIndexOutOfBoundsException.
					result = (T) spotify.ArtistsAlbums(handle, Artists_id, "", "0", albums_type);
					break;
				case ArtistsTopTracks:
					Artists_id = params[0];
					result = (T) spotify.ArtistsTopTracks(handle, Artists_id, "");
					break;
				case ArtistsRelatedArtists:
					Artists_id = params[0];
					result = (T) spotify.ArtistsRelatedArtists(handle, Artists_id);
					break;
				case GetAPlaylistTracks:
					String playlist_owner_id = params[0];
					String playlist_id = params[1];
					// Owner "u" and playlist "p" give the key "GetAPlaylistTracks_u_p_20".
					key = methodString + "_" + playlist_owner_id + "_" + playlist_id + "_" + "20";
					SpotifyBean.Get_a_Playlist_s_Tracks sPlaylistTracks = (SpotifyBean.Get_a_Playlist_s_Tracks) mCache.getAsObject(key);
					if (sPlaylistTracks != null) {
						publishProgress((T) sPlaylistTracks);
					}
					token = spotify.GetAPlaylistTracks(handle, playlist_owner_id, playlist_id, "", "20", "0");
					logger.i(key + token);
					sPlaylistTracks = JsonParse.parse(token, SpotifyBean.Get_a_Playlist_s_Tracks.class);
					if (sPlaylistTracks != null) {
						logger.i("result is not null");
						result = (T) sPlaylistTracks;
						mCache.put(key, sPlaylistTracks);
					}
					break;
				case GetATrack:
					String trackId = params[0];
					key = methodString + "_" + trackId;
					SpotifyBean.TracksItem track = (SpotifyBean.TracksItem) mCache.getAsObject(key);
					if (track != null)
						publishProgress((T) track);
					token = spotify.GetATrack(handle, trackId);
					logger.i(key + token);
					track = JsonParse.parse(token, SpotifyBean.TracksItem.class);
					if (track != null) {
						logger.i("on line response is not null");
						mCache.put(key, track);
						result = (T) track;
					}
					break;
			}
			// Shared exit for every branch that completed, including methods with no case above,
			// such as RefreshToken, whose result stays null after its refresh is cached.
			spotify.CloseHandle(handle);
			spotify.Release();
		}
		return result;
	}

	/**
	 * before refresh token , this application have no valid token <br>
	 * spotify sever do not accept request.<br>
	 * stop process
	 */
	private void errorAuth() {
		// Three nulls make onProgressUpdate see length 3 and call onFailure(3, null). The count is
		// what separates an auth failure from errorInit.
		publishProgress(null, null, null);
	}

	/**
	 * before refresh token
	 */
	private void errorInit() {
		// Two nulls give onFailure(2, null), which marks that the cache could not be opened.
		publishProgress(null, null);
	}

	/**
	 * 显示操作过程
	 */
	private void log(String methodString, String response) {
		logger.i(methodString + ":" + response);
	}

	@Override
	protected void onPreExecute() {
		if (cCallBack != null) {
			cCallBack.onBefore();
		}
	}

	@Override
	protected void onPostExecute(T t) {
		if (cCallBack != null) {
			cCallBack.onFinish(t);
		} else {
			logger.e("icallBack == null");
		}
	}

	@Override
	protected void onProgressUpdate(T... values) {
		// The number of values decides the meaning. One value is a cached result passed to
		// onCache, and more than one is an error whose code equals the count.
		if (values != null) {
			if (values.length > 1) {
				cCallBack.onFailure(values.length, null);
			} else {
				cCallBack.onCache(values[0]);
			}
		}
	}

	public static void getTrackInfo(final Context context, String trackID, final CCallBack<SonaSound> callBack) {
		// Runs GetATrack on a new cached thread pool and converts both the cached and the fresh
		// TracksItem to SonaSound. Each is delivered through callBack.onFinish, so the caller may
		// get onFinish twice, and failures are not forwarded.
		new SpotifyTask<>(context, Method.GetATrack, new CCallBack<SpotifyBean.TracksItem>() {
			@Override
			public void onCache(SpotifyBean.TracksItem t) {
				SonaSound sound = SpotifyBean.convert(context,t);
				callBack.onFinish(sound);
			}

			@Override
			public void onFinish(SpotifyBean.TracksItem t) {
				SonaSound sound = SpotifyBean.convert(context, t);
				callBack.onFinish(sound);
			}

			@Override
			public void onFailure(int errorNo, String error) {

			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), trackID);
	}
}
