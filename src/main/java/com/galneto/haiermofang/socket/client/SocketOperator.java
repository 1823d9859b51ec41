/*
 * A client-side socket. connect opens a TCP socket with a 6-second timeout and hands it to a
 * ClientSession, which gets this operator and its listener. Any failure is reported through
 * listener.onError on the calling thread. send and disconnect act only while the session reports
 * itself connected.
 */
package com.galneto.haiermofang.socket.client;

import android.util.Log;

import com.galneto.haiermofang.manager.ClientSession;
import com.galneto.haiermofang.manager.SocketSession;
import com.galneto.haiermofang.socket.callback.SocketListener;
import com.galneto.haiermofang.socket.callback.SocketOperatorInterface;
import com.pelmelio.tools.LKLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketOperator implements SocketOperatorInterface {

	private SocketListener listener;
	private char socketType;
	/**
	 * This stays null until connect succeeds. The null checks in send, isConnected and disconnect
	 * rely on that.
	 */
	private SocketSession session = null;

	@Override
	public void connect(String ipAddress, int port) {
		LKLog.i("SocketOperator","start ip " + ipAddress + ",port = " + port);
		try {
			Socket socket = null;

			socket = new Socket();
			// Blocks the calling thread for up to 6000 ms. A timeout ends up in the
			// SocketTimeoutException branch.
			socket.connect(new InetSocketAddress(ipAddress, port), 6000);
			session = new ClientSession(socket);
			// The listener is passed to the session at this point, so setListener should be called
			// before connect.
			session.setListener(listener);
			session.setCallback(this);
			session.start();

		} catch (UnknownHostException e) {

			LKLog.e("SocketException UnknownHostException = " + e.getMessage());
			if (listener != null)
				listener.onError(e, this, Thread.currentThread());
		} catch (SocketTimeoutException e) {
			LKLog.e("SocketException SocketTimeoutException = " + e.getMessage());
			if (listener != null)
				listener.onError(e, this, Thread.currentThread());
		} catch (IOException e) {
			LKLog.e("SocketException IOException = " + e.getMessage());
			if (listener != null)
				listener.onError(e, this, Thread.currentThread());
		} catch (Exception e) {
			LKLog.i("SocketException Exception = " + e.getMessage());
			if (listener != null)
				listener.onError(e, this, Thread.currentThread());
		} finally {
			LKLog.i("finally");
		}
	}

	@Override
	public boolean send(byte[] data) throws IOException {

		boolean isSend = false;
		String byteText = new String(data);

		// Position 8 is the dataType field in ProtocolFieldMap. Data shorter than 9 characters
		// throws StringIndexOutOfBoundsException here.
		char type = byteText.charAt(8);
		// Heartbeat frames have type 'H', as built in CommonUtils.sendHeartbeat.
		if (type != 'H') {// 过滤心跳包log
			Log.i("ISocketOperator", "type=" + type + " len " + data.length + " ,bytes = " + byteText);
		}
		if (session != null && session.isConnected()) {
			session.send(data);
			isSend = true;
		}
		Log.i("ISocketOperator", "send flag = " + isSend);
		return isSend;

	}

	@Override
	public void setListener(SocketListener loder) {
		listener = loder;

	}

	@Override
	public char getSocketType() {

		// Any value other than 'M' is reported as 'S'. The field's default char value therefore
		// yields 'S'.
		return socketType != 'M' ? 'S' : 'M';
	}

	@Override
	public boolean isConnected() {

		return session != null ? session.isConnected() : false;
	}

	@Override
	public void disconnect() {

		if (session != null && session.isConnected()) {
			try {
				// Both directions are shut down before close. If either shutdown throws, the
				// exception is printed and close still runs.
				session.getSocket().shutdownInput();
				session.getSocket().shutdownOutput();
			} catch (IOException e) {
				e.printStackTrace();
			}
			session.close();
		}
	}

}
