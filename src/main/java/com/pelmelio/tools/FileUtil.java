/*
 * Downloads a file by HTTP GET into a new temp file and uploads a file by HTTP POST, reading a URL
 * back from the XML reply. startDownloadFileThread creates three Handlers on the calling thread,
 * runs downloadFile on a new thread, and downloadFile posts FileResult messages to them for
 * progress, success and failure, which they pass to the listener. A "flag" response header, read
 * by errorCode, can turn a 200 response into an error. uploadFile hands the trimmed reply body to
 * decodeXML and then deletes the local file.
 */
package com.pelmelio.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文件工具类
 *
 */
public class FileUtil {
	public static final int STATUS_DOWNLOADING = 10001;
	public static final int STATUS_DOWNLOAD_FAIL = 10002;
	public static final int STATUS_DOWNLOAD_SUCCESS = 10003;

	/**
	 * errorCode returns this when no non-empty "flag" header is present; downloadFile writes the
	 * body to disk only when the result equals it.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int DOWNLOAD_FAIL = 3;
	/**
	 * Name of the response header whose integer value errorCode reads as a result code.
	 */
	private static final String HEADER_KEY = "flag";

	/**
	 * Both timeouts are in milliseconds: 5 s to connect, 10 s of silence while reading.
	 */
	private static final int HTTP_TIME_OUT = 5000;
	private static final int HTTP_SO_TIME_OUT = 10000;

	public static final int NOT_LOGIN = 4;

	/**
	 * Creates the directory chain first so File.createTempFile has somewhere to put the file; that
	 * call throws IllegalArgumentException if temp is shorter than three characters and uses
	 * ".tmp" when format is null.
	 */
	public static File createTempFile(String temp, String format, String dir) throws IOException {
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();

		File tempFile = File.createTempFile(temp, format, file);

		return tempFile;
	}

	/**
	 * Returns the url attribute of a fileloc element, or null when there is no such element or the
	 * XML fails to parse.
	 */
	private static String decodeXML(String pXml) {
		String result = null;
		try {
			StringReader stringReader = new StringReader(pXml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(stringReader);

			// 获取事件类型
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					// The tag match ignores case, and if several fileloc elements appear, the last
					// one's url wins.
					if ("fileloc".equalsIgnoreCase(tag)) {
						result = xmlPullParser.getAttributeValue("", "url");
					}
				// START_TAG falls through to this break, so both cases end the switch the same
				// way.
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				// 进入下一个元素并触发相应事件
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Runs the whole download on the caller's thread and returns the saved file's absolute path,
	 * or null on any failure; each outcome is also reported through exactly one success or error
	 * message, except a non-200 reply, which sends none.
	 */
	public static String downloadFile(String urlStr, String userKey,
			String temp, String format, String dir,
			Handler updateHandler, Handler successHandler, Handler errorHandler) {

		HttpEntity httpEntity = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		String filePath = null;

		try {
			HttpResponse httpResponse = getDownloadHttpResponse(urlStr,
					userKey);

			if (httpResponse != null) {
				httpEntity = httpResponse.getEntity();
			}

			// A null response or a status other than 200 skips all handler messages and leaves
			// filePath null.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				int result = errorCode(httpResponse);
				if (result == RESULT_SUCCESS) {
					inputStream = httpEntity.getContent();
					// The length may be -1 when the server sends no Content-Length; it is passed
					// on unchanged as fileLength.
					long length = httpEntity.getContentLength();
					int readLength = 0;
					long totalReadLength = 0;

					byte[] buffer = new byte[1024];

					File f = FileUtil.createTempFile(temp, format, dir);

					// This first progress message carries readLength 0 so listeners learn the
					// total before any bytes arrive.
					updateHandler.sendMessage(updateHandler.obtainMessage(
							0,
							new FileResult(urlStr, f.getAbsolutePath(),
									length, 0, -1)));

					outputStream = new FileOutputStream(f);

					while ((readLength = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, readLength);
						totalReadLength += readLength;

						// One message per read; for a 3000-byte body read as 1024, 1024 and 952
						// bytes, the reported totals after the initial 0 are 1024, 2048 and 3000.
						updateHandler.sendMessage(updateHandler.obtainMessage(
								0,
								new FileResult(urlStr, f.getAbsolutePath(),
										length, totalReadLength, -1)));
					}

					// An empty file counts as failure: it is deleted and reported with
					// DOWNLOAD_FAIL.
					if (f.length() > 0) {
						filePath = f.getAbsolutePath();

						successHandler.sendMessage(successHandler.obtainMessage(
								0,
								new FileResult(urlStr, f.getAbsolutePath(),
										length, totalReadLength, -1)));
					} else {
						f.delete();
						errorHandler.sendMessage(errorHandler.obtainMessage(0,
								new FileResult(urlStr, null, 0, 0, DOWNLOAD_FAIL)));
					}
				} else {
					// The nonzero "flag" value is forwarded to the error handler as the error
					// code.
					filePath = null;

					errorHandler.sendMessage(errorHandler.obtainMessage(0,
							new FileResult(urlStr, null, 0, 0, result)));
				}
			}
		} catch (ClientProtocolException e) {
			// Transport failures report error code -1, the same value progress and success
			// messages carry.
			errorHandler.sendMessage(errorHandler.obtainMessage(0,
					new FileResult(urlStr, null, 0, 0, -1)));
			e.printStackTrace();
		} catch (IOException e) {
			errorHandler.sendMessage(errorHandler.obtainMessage(0,
					new FileResult(urlStr, null, 0, 0, -1)));
			e.printStackTrace();
		} finally {
			// consumeContent releases the connection after the streams are closed.
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpEntity != null) {
					httpEntity.consumeContent();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return filePath;
	}

	/**
	 * Scans every header; if several are named "flag", the last non-empty one decides the result.
	 */
	private static int errorCode(HttpResponse httpResponse) {
		int errorCode = RESULT_SUCCESS;

		Header[] headerMap = httpResponse.getAllHeaders();

		// 判断文件下载结果
		if (headerMap != null) {
			// 判断返回值是否有错误码
			for (int i = 0; i < headerMap.length; i++) {
				if (HEADER_KEY.equals(headerMap[i].getName())) {
					if (!"".equals(headerMap[i].getValue())) {
						System.out.println("headers errorCode ==> " + errorCode);
						// A non-numeric value throws NumberFormatException, which downloadFile
						// does not catch.
						errorCode = Integer.parseInt(headerMap[i].getValue());
					}
				}
			}
		}

		System.out.println("errorCode ==> " + errorCode);
		return errorCode;
	}

	private static HttpResponse getDownloadHttpResponse(String urlStr,
			String sessionId) throws IOException {
		HttpClient httpClient = getHttpClient();

		HttpGet httpGet = new HttpGet(urlStr);

		// The cookie is added only for a non-null, non-empty key, so anonymous requests send no
		// session.
		if (sessionId != null && !"".equals(sessionId)) {
			httpGet.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}

		HttpResponse httpResponse = httpClient.execute(httpGet);

		return httpResponse;
	}

	/**
	 * Builds a new client on every call, so no connections or cookies are shared between requests.
	 */
	private static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);// 设置http版本
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIME_OUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	private static HttpResponse getUploadHttpResponse(String urlStr, File file,
			String contentType) throws IOException {
		HttpClient httpClient = getHttpClient();

		HttpPost httpPost = new HttpPost(urlStr);

		FileEntity fileEntity = new FileEntity(file, contentType);

		httpPost.setEntity(fileEntity);

		HttpResponse httpResponse = httpClient.execute(httpPost);

		return httpResponse;
	}
	
	/**
	 * onUpdate may receive -1 as totalSize when the content length is unknown.
	 */
	public interface OnDownloadFileListener {
		void onSuccess(String filePath);

		void onError(String url, int errorCode);

		void onUpdate(long totalSize, long downloadSize);
	}

	/**
	 * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
	 * called from a thread that has one; listener callbacks then run on that thread.
	 */
	public static void startDownloadFileThread(final String urlStr,
			final String userKey, final String temp, final String format,
			final String dir, final OnDownloadFileListener onDownloadFileListener) {
		final Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;

				if (onDownloadFileListener != null) {
					onDownloadFileListener.onUpdate(fileResult.fileLength,
							fileResult.readLength);
				}

			};
		};

		final Handler successHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;

				if (onDownloadFileListener != null) {
					onDownloadFileListener.onSuccess(fileResult.absolutePath);
				}

			};
		};

		final Handler errorHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;

				if (onDownloadFileListener != null) {
					onDownloadFileListener.onError(fileResult.url,
							fileResult.errorCode);
				}

			};
		};
		
		// Returns at once; downloadFile's returned path is discarded and results arrive only
		// through the handlers.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtil.downloadFile(urlStr, userKey, temp, format, dir, updateHandler, successHandler, errorHandler);
			}
			
		}).start();
	}

	/**
	 * Returns the URL that decodeXML extracts from a 200 reply, or null otherwise.
	 */
	public static String uploadFile(String urlStr, File file, String contentType) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		InputStream is = null;
		HttpEntity httpEntity = null;
		String filePath = null;

		try {
			HttpResponse httpResponse = getUploadHttpResponse(urlStr, file,
					contentType);

			if (httpResponse != null) {
				httpEntity = httpResponse.getEntity();
			}

			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = httpEntity.getContent();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				StringBuffer sb = new StringBuffer();
				String line = null;

				while ((line = br.readLine()) != null) {
					// Lines are rejoined with newlines and the trailing one trimmed off before
					// parsing.
					sb.append(line + "\n");
				}

				String result = sb.toString().trim();

				if (result != null) {
					filePath = decodeXML(result);
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
				if (httpEntity != null) {
					httpEntity.consumeContent();
				}

				// The local file is removed whether or not the upload succeeded, unless one of the
				// closes above throws first.
				file.delete();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return filePath;
	}

	/**
	 * Message payload for the three handlers; errorCode is -1 on progress and success messages.
	 */
	static class FileResult {
		public String url;
		public String absolutePath;
		public long fileLength;
		public long readLength;
		public int errorCode;

		public FileResult(String url, String absolutePath, long fileLength,
				long readLength, int errorCode) {
			this.url = url;
			this.absolutePath = absolutePath;
			this.fileLength = fileLength;
			this.readLength = readLength;
			this.errorCode = errorCode;
		}
	}
}
