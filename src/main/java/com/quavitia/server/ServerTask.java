/*
 * Turns a file path on the backup server into a browse URL under the base set by system property
 * server.api.
 */
package com.quavitia.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 后台服务器请求处理
 */
public class ServerTask {
	private static final String SERVER = System.getProperty("server.api", "http://www.api.example:8080/musicbackup");

	/*服务器上的文件路径转为可访问的完整地址; 空值和已完整的地址原样返回*/
	public static String getFileBrowse(String serverPath) {
		if (serverPath == null || serverPath.isEmpty() || serverPath.startsWith("http")) return serverPath;
		try {
			// The path is form-encoded, so "/a b.mp3" becomes "%2Fa+b.mp3".
			return SERVER + "/file/browse?path=" + URLEncoder.encode(serverPath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return SERVER + "/file/browse?path=" + serverPath;
		}
	}
}
