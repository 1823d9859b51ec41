/*
 * Operations on one socket connection: connect, send bytes, attach a listener, check or end the
 * connection, and report its 'M' or 'S' type.
 */
package com.galneto.haiermofang.socket.callback;

import java.io.IOException;

/**
 * socket操作接口
 */
public interface SocketOperatorInterface {

	void connect(String ipAddress, int port);

	boolean send(byte[] data) throws IOException;

	void setListener(SocketListener loder);

	boolean isConnected();

	/**
	 * 断开连接
	 */
	void disconnect();

	// 'M' 为控制型, 'S' 为静态型
	public char getSocketType();
}
