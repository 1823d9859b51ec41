/*
 * Concrete session that keeps the connected flag and forwards each lifecycle event to the
 * listener, passing the session's callback object rather than the socket. Each forward is skipped
 * when no listener is set. onStart and onAttached do nothing.
 */
package com.galneto.haiermofang.manager;

import com.pelmelio.tools.LKLog;

import java.net.Socket;

public class ClientSession extends SocketSession {
    public ClientSession(Socket socket) {
        super(socket);
    }

    @Override
    public void onStart(Thread thread, Socket socket) {
    }

    /**
     * Called from the SocketSession constructor, before this class's own construction finishes.
     */
    @Override
    public void onAttached(Socket socket) {
    }

    @Override
    public void onError(Exception exception, Socket socket,Thread thread) {
        LKLog.i("Client", "onError");
        connected = false;
        if(listener != null){
            listener.onError(exception, callback, thread);
        }
    }

    @Override
    public void onClose(Socket socket, Thread thread) {
        LKLog.i("Client", "onClose");
        connected = false;
        if(listener != null){
            listener.onClose(callback, thread);
        }

    }

    @Override
    public void onMessage(byte[] bytes, Socket socket,Thread thread) {
        if(listener != null){
            listener.onDataArrived(bytes, callback, thread);
        }
    }

    @Override
    public void onConnected(Socket socket, Thread thread) {
        LKLog.i("Client", "onConnected->" + listener);
        connected = true;
        if(listener != null){
            listener.onConnected(callback, thread);
        }
    }
}
