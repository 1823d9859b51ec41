/*
 * Abstract base for one HTTP call to a JSON service. A subclass fills the request fields in
 * BuildParams, and Perform sends the request through ExecuteTask with retries, parses the body and
 * calls ParseResult. Perform then posts a message whose handler calls the OnServiceListener with
 * success or error. Request settings (URL parts, POST flag and body, session id) and results (HTTP
 * status, raw body, result code, description) live in instance fields shared by these steps.
 * Perform blocks on the network and on sleeps, while the listener runs on the thread whose Looper
 * the Handler bound to at construction.
 */
package com.pelmelio.webInterface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmelio.custom.view.CustomDialog;
import com.pelmelio.tools.LKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterfaceBase implements Runnable {

	private static final String IN_TAG = "LK INTERFACE <--";
	private static final String OUT_TAG = "LK INTERFACE -->";
	protected static final int HTTP_TIME_OUT = 8000;
	protected static final int HTTP_SO_TIME_OUT = 10000;
	protected static final int MAX_RETRY_TIMES = 3;


	/**
	 * Starts at -1, so a request that never gets a response ends in onError with -1.
	 */
	protected int resultCode = -1;
	protected String rawReq_;
	protected String rawRsp_;
	protected String postData_;
	/**
	 * Stays 0 until a response arrives and is not reset between attempts, so after a thrown
	 * exception it still holds the previous attempt's status.
	 */
	protected int httpResultCode_;
	protected boolean isPostMethod_ = false;
	/**
	 * Sent to the listener when no response arrives; it is replaced when a 200 response is
	 * handled.
	 */
	protected String description = "Failed to connect server, please check network setting. Retrying…";

	/**
	 * Concatenated directly with rawReq_ to form the request URL, with no separator added.
	 */
	protected String hostUrl_; // eg. http://192.168.1.68:8080/
	protected String serviceTag; // eg. Assist
	protected String ap_;
	protected String cd_;
	protected int si_;
	protected ArrayList<String> backupDomains_ = new ArrayList<>();

	protected Map<String, String> requestParams_;
	/**
	 * Counts retries after the first attempt, so with 3 Perform may call ExecuteTask up to four
	 * times.
	 */
	protected int retryTimes_ = MAX_RETRY_TIMES;

	public interface OnServiceListener {
		public void onSuccess(InterfaceBase service, String description);

		public void onError(int resultCode, String description);
	}

	private CustomDialog dialog;

	protected OnServiceListener onServiceListener;

	/**
	 * Wraps a gzip-encoded entity so that reads from getContent are decompressed on the fly.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		/**
		 * Returning -1 makes readers such as EntityUtils read until end of stream instead of
		 * trusting the compressed length.
		 */
		@Override
		public long getContentLength() {
			// Length of ungzipped content is not known
			return -1;
		}
	}

	public InterfaceBase(Context context) {
		this.context = context;
	}

	;
	private String loadingText = "正在加载数据,请稍候..";;

	public InterfaceBase(Context context, String loadingText) {
		this.context = context;
		this.loadingText = loadingText;

	}

	protected abstract void BuildParams();

	protected String requestSessionId;
	private Context context;

	/**
	 * Identity hook that subclasses may override to encode parameter values.
	 */
	protected String Encode(String value) {
		return value;
	}

	/**
	 * 执行HTTP请求任务
	 * */
	protected boolean ExecuteTask() {
		// Returns true only when the status is 200; protocol and I/O exceptions are printed and
		// yield false.
		boolean bSuccess = false;
		try {
			HttpParams httpParams = new BasicHttpParams();

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(httpParams,
					HTTP_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIME_OUT);

			// A new client with an 8 s connect timeout and a 10 s read timeout is built for each
			// attempt.
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			LKLog.e(OUT_TAG + serviceTag, hostUrl_ + rawReq_);
			// On a WAP APN, the preferred APN's proxy column is read from the telephony provider
			// and set as the default proxy on port 80; a missing or blank proxy leaves the client
			// without a proxy.
			if (ConnectionManager.isNetworkCMWap(context)) {
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor mCursor = context.getContentResolver().query(uri, null,
						null, null, null);
				if (mCursor != null) {
					try {
						if (mCursor.moveToNext()) {// 游标移到第一条记录当上
							String proxyStr = mCursor.getString(mCursor
									.getColumnIndex("proxy"));
							if (proxyStr != null && proxyStr.trim().length() > 0) {
								HttpHost proxy = new HttpHost(proxyStr, 80);
								httpclient.getParams().setParameter(
										ConnRoutePNames.DEFAULT_PROXY, proxy);
							}
						}
					} finally {
						// The finally block closes the cursor even if reading the proxy column
						// throws.
						mCursor.close();
					}
				}
			}
			HttpResponse response = null;
			if (isPostMethod_) {
				Log.d(OUT_TAG + serviceTag, postData_);
				HttpPost httppost = new HttpPost(hostUrl_ + rawReq_);

				// The session id is sent as a JSESSIONID cookie only when it is non-null and
				// non-empty.
				if (requestSessionId != null && !"".equals(requestSessionId)) {
					httppost.addHeader("Cookie", "JSESSIONID="
							+ requestSessionId);
				}
				StringEntity reqEntity = new StringEntity(postData_, "UTF-8");
				reqEntity.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(reqEntity);
				response = httpclient.execute(httppost);

			} else {
				HttpGet httpget = new HttpGet(hostUrl_ + rawReq_);
				if (requestSessionId != null && !"".equals(requestSessionId)) {
					// Logs a placeholder instead of the real session id.
					LKLog.e(OUT_TAG + serviceTag, "JSESSIONID=***");
					httpget.addHeader("Cookie", "JSESSIONID="
							+ requestSessionId);
				}

				response = httpclient.execute(httpget);

			}
			HttpEntity entity = response.getEntity();

			// Setup the gzip stream.
			Header contentEncoding = entity.getContentEncoding();
			// If Content-Encoding lists gzip, the entity is swapped for the decompressing wrapper
			// before the body is read; other encodings are read as-is.
			if (contentEncoding != null) {
				HeaderElement[] codecs = contentEncoding.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						response.setEntity(new GzipDecompressingEntity(entity));
					}
				}
			}
			// The body is read before the status is checked, so a non-200 response's text still
			// lands in rawRsp_.
			rawRsp_ = EntityUtils.toString(response.getEntity(), "UTF-8");
			httpResultCode_ = response.getStatusLine().getStatusCode();
			LKLog.e(IN_TAG + serviceTag, httpResultCode_ + " " + rawRsp_);

			// resultCode takes the HTTP status here; Perform overwrites it only while handling a
			// 200 response.
			resultCode = httpResultCode_;
			bSuccess = isHttpSuccess();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bSuccess;

	}

	/**
	 * Maps -1 to a fixed cannot-connect message; every other code, including 1, returns the
	 * current description.
	 */
	public String GetErrorDescription(int iCode) {
		String sResutlt;
		switch (iCode) {
		case 1:
			sResutlt = description;
			break;
		case -1:
			sResutlt = "无法连接到服务器";
			break;
		default:
			sResutlt = description;
			break;
		}

		return sResutlt;
	}

	/**
	 * 获取返回的JSON对象
	 * 
	 * @throws JSONException
	 */
	public JSONObject ParseResponseJSONObject() throws JSONException {
		// A body that is not a JSON object throws here, before resultCode or description change.
		JSONObject resultJSONObject = new JSONObject(rawRsp_);

		if (resultJSONObject != null) {
			// A missing or null "c" becomes -1, and a missing "m" becomes an empty description;
			// for example {"c":1} gives resultCode 1 and description "".
			resultCode = resultJSONObject.isNull("c") ? -1 : resultJSONObject
					.getInt("c");
			description = resultJSONObject.isNull("m") ? ""
					: resultJSONObject.getString("m");
		}

		return resultJSONObject;
	}

	protected abstract void ParseResult(String rawRsp_,
			JSONObject resultJSONObject);

	protected void Perform() {
		BuildParams();

		int retryCount = 0;
		// ExecuteTask runs before the count check, so with retryTimes_ 3 a request that keeps
		// failing takes four attempts and three 2-second sleeps.
		while (!ExecuteTask() && retryCount < retryTimes_) {
			retryCount++;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.w("HTTP Request failed", "---------> retry: "
					+ String.valueOf(retryCount) + " errCode: "
					+ String.valueOf(httpResultCode_));
			// A 404 stops retrying, though only after the sleep and log for that failure.
			if (httpResultCode_ == HttpStatus.SC_NOT_FOUND) {

				break;
			}

		}

		// External interfaces skip JSON and treat any non-null body as result 1; the others take
		// resultCode from the "c" field. If the JSON does not parse, resultCode stays at the HTTP
		// status 200, so the listener gets onError(200, ...).
		if (isHttpSuccess()) {
			if (isExternalInterface) {
				if (rawRsp_ != null) {
					resultCode = 1;
					description = "返回成功";
					ParseResult(rawRsp_, null);
				} else {
					resultCode = 0;
					description = "返回错误";
				}
			} else {
				JSONObject resultJSONObject = null;
				try {
					resultJSONObject = ParseResponseJSONObject();
					ParseResult(rawRsp_, resultJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether or not the request succeeded, so the listener hears about failures as well
		// as successes.
		UpNotify();
	}

	/**
	 * Sends an empty message; the handler reads resultCode and description when it handles the
	 * message, not when it is sent.
	 */
	protected void UpNotify() {
		Message msg;
		if (notifyHandler_ == null) {
			throw new NullPointerException("handler is null");
		}
		msg = notifyHandler_.obtainMessage();
		notifyHandler_.sendMessage(msg);
	}

	/**
	 * 获取业务操作的描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 获取操作结果码
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * HTTP请求是否成功
	 */
	public boolean isHttpSuccess() {
		return httpResultCode_ == HttpStatus.SC_OK;
	}

	/**
	 * 业务操作是否成功
	 */
	public boolean isOperationSuccess() {
		// Only codes 1 and 11 count as success; any other code, including an HTTP 200 left in
		// resultCode, is an error.
		return resultCode == 1 || resultCode == 11;
	}

	/**
	 * 外部调用，是否是外部接口
	 */
	protected boolean isExternalInterface = false;

	/**
	 * Created with the no-arg Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object. That thread must have a Looper, and the callbacks run on it.
	 */
	private Handler notifyHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Without a listener, the message is dropped.
			if (onServiceListener != null) {
				if (isOperationSuccess()) {
					onServiceListener.onSuccess(InterfaceBase.this,
							getDescription());
				} else {
					onServiceListener.onError(getResultCode(),
							getDescription());
				}
			}

		}
	};

}
