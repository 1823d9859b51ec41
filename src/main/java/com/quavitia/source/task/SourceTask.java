/*
 * Subclasses supply only the URL, the cache name and parse. Reading the cache, the network
 * request, writing the cache and delivering results on the main thread all happen here, in that
 * order.
 */
package com.quavitia.source.task;

import android.content.Context;
import android.os.AsyncTask;

import arn.utils.ACache;
import arn.utils.Logger;

import com.quavitia.interfaces.CCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

/**
 * 在线音源(豆瓣/蜻蜓/变色龙/咪咕)的异步请求: 先读缓存(onCache)，再请求网络(onFinish)，
 * 网络失败时用缓存; 都没有时 onFailure。静态方法默认在 CachedThreadPool 里并发执行。
 */
abstract class SourceTask<T> extends AsyncTask<String, T, T> {
	private static Logger logger = Logger.getLogger();
	private ACache aCache;
	private CCallBack<T> cCallBack;
	/*请求地址，也是缓存 key*/
	private final String url;

	SourceTask(Context context, String cacheName, String url, CCallBack<T> cCallBack) {
		this.url = url;
		this.cCallBack = cCallBack;
		try {
			// If the cache cannot be opened, aCache stays null; nothing is read from or written to
			// the cache for this task.
			aCache = ACache.get(context, cacheName);
		} catch (Exception e) {
			// 没有缓存时直接请求网络
		}
	}

	/*把响应解析为结果，不可用时返回 null*/
	protected abstract T parse(String json);

	void start() {
		// Each call makes its own thread pool, so tasks run side by side instead of queuing on
		// AsyncTask's serial executor. As with any AsyncTask, start must be called from the main
		// thread.
		executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected T doInBackground(String... params) {
		String cached = aCache == null ? null : aCache.getAsString(url);
		T tCache = cached == null ? null : parse(cached);
		// publishProgress hands the cached value to onCache on the main thread while the network
		// request is still running.
		if (tCache != null) publishProgress(tCache);
		String json = get(url);
		T tResponse = json == null ? null : parse(json);
		// The cache is written only when the response parses, so a broken or empty reply never
		// replaces a good copy.
		if (tResponse != null && aCache != null) aCache.put(url, json);
		// When the network fails, the cached value also goes to onFinish, after it has already
		// gone to onCache.
		return tResponse != null ? tResponse : tCache;
	}

	@Override
	protected void onProgressUpdate(T... values) {
		if (cCallBack != null) cCallBack.onCache(values[0]);
	}

	@Override
	protected void onPostExecute(T t) {
		if (cCallBack == null) return;
		if (t != null) cCallBack.onFinish(t);
		else cCallBack.onFailure(-80000002, "");
	}

	/*GET, 非 200 时返回 null*/
	private static String get(String url) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// Any status other than 200 gives null, as does any exception below.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = c.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
				String s = out.toString("UTF-8");
				logger.d(url + " -> " + s);
				return s;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.e(url + " : " + e);
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	static String enc(String s) {
		try {
			// String.valueOf turns null into "null" before encoding.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
