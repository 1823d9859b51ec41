/*
 * Process-wide holder of one SocketOperator client that connects, sends and reports connection
 * state. The first getInstance call fixes the instance; if it has a context, a
 * BroadcastSocketListener built from that context becomes the client's listener. connectToServer
 * reads the application's app id and a "host,port" address. It connects only when not yet
 * connected, autoConnect is on and the app id is not empty. Sends always run on a new thread, and
 * so does a connect started on the main thread.
 */
package com.galneto.haiermofang.manager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.socket.callback.SocketListener;
import com.galneto.haiermofang.socket.callback.SocketOperatorInterface;
import com.galneto.haiermofang.socket.client.BroadcastSocketListener;
import com.galneto.haiermofang.socket.client.SocketOperator;
import com.galneto.haiermofang.util.MachineUtils;
import com.pelmelio.tools.LKLog;

import java.io.IOException;

/**
 *
 * 描述：Socket连接管理器
 *
 */
public class SocketManager {
    private static final String TAG = SocketManager.class.getSimpleName();

    private final SocketOperatorInterface client = new SocketOperator();

    private SocketListener listener;

    private Context context;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SocketManager instance;

    private boolean autoConnect;

    /**
     * setContext runs while listener is still null, so it only stores the context. The listener is
     * then built and handed to the client through setListener.
     */
    private SocketManager(Context context) {
        setContext(context);
        if(this.context !=null){
            this.listener = new BroadcastSocketListener(context);
            setListener(listener);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. getDefault passes null, so if it makes the first call the manager has no
     * context and no listener.
     */
    public static SocketManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager(context);
                }
            }
        }
        return instance;
    }

    private void connectAsync(final SocketOperatorInterface socket,final String address,final int port){
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket.connect(address, port);
            }
        }).start();
    }

    public static SocketManager getDefault() {
        return getInstance(null);
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * A null listener is ignored, leaving the current one in place.
     */
    public void setListener(SocketListener socketListener) {
        if (socketListener != null) {
            this.listener = socketListener;
            this.client.setListener(socketListener);
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Returns false in every case. The write happens later on a new thread, which checks the
     * connection, logs when not connected and prints any IOException. Text is encoded with the
     * platform default charset.
     */
    public boolean sendText(final String text) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (client != null && client.isConnected()) {
                        client.send(text.getBytes());
                    } else {
                        Log.w(TAG, "TCP socket is connect error!");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        return false;
    }

    /**
     * Same flow as sendText for raw bytes, also returning false.
     */
    public boolean sendBytes(final byte[] data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (client != null && client.isConnected()) {
                        client.send(data);
                    } else {
                        Log.w(TAG, "TCP socket is connect error!");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        return false;
    }

    /**
     * A null context is ignored. A non-null one is also passed on to the current listener.
     */
    public void setContext(Context context){
        if(context != null){
            this.context = context;
            if(listener !=null){
                listener.setContext(context);
            }
        }
    }

    public void connectToServer(){
        String appId = ((MainApplication)this.context.getApplicationContext()).getAppId();
        String cityCode = ((MainApplication)this.context.getApplicationContext()).getCityCode();
        if(cityCode != null && !"".equals(cityCode)){
            // address is given as "host,port"
            String[] addressStr = cityCode.split(",");
            String hostName = null;
            int port = -1;
            if(addressStr.length >=1){
                hostName=addressStr[0];
                if(addressStr.length > 1 && addressStr[1] != null && !"".equals(addressStr[1])){
                    port = Integer.parseInt(addressStr[1]);
                }
            }

            if(!this.isConnected() && this.autoConnect  && !MachineUtils.isEmpty((Object) appId)){
                // Android does not allow network calls on the main thread, so there the connect
                // runs on a new thread. From any other thread it runs on the calling thread.
                if(Looper.myLooper() != Looper.getMainLooper()){
                    if(hostName != null && !"".equals(hostName) && port !=-1){
                        client.connect(hostName, port);
                    }
                }else{
                    if(hostName != null && !"".equals(hostName) && port !=-1){
                        connectAsync(client, hostName, port);
                    }
                }
            }
        }
    }

    /**
     * Logs the state on each call as well as returning it.
     */
    public boolean isConnected() {
        LKLog.e(" socket isconnected ==> "+(client != null && client.isConnected()));
        return client != null && client.isConnected();
    }

}
