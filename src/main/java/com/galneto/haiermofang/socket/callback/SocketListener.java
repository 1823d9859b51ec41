/*
 * Callback contract for socket lifecycle events: connect, incoming bytes, error and close each
 * pass the operator and thread involved, plus a Context setter.
 */
package com.galneto.haiermofang.socket.callback;

import android.content.Context;

/**
 * socket事件回调
 */
public interface SocketListener {
	public void onConnected(SocketOperatorInterface operator, Thread thread);

	public void onDataArrived(byte[] data, SocketOperatorInterface operator,Thread thread);

	public void onError(Exception e,SocketOperatorInterface operator, Thread thread);

	public void onClose(SocketOperatorInterface operator,Thread thread);

	public void setContext(Context context);
}
