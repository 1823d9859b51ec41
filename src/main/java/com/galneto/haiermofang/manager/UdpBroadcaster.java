/*
 * Listens for UDP datagrams on one LAN port and can broadcast text from the same socket.
 * startListening starts a background thread running receiveLoop and sets the listener. Received
 * text is posted to a handler, which calls the listener on the handler's thread, but only while
 * dispatch is enabled by resumeDispatch. broadcast does anything only after receiveLoop has
 * created the socket.
 */
package com.galneto.haiermofang.manager;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *
 * 描述：UDP广播
 *
 */
public class UdpBroadcaster implements Runnable{

    private static UdpBroadcaster instance = null;
    private DatagramSocket socket;
    /**
     * Read from the system property "purifier.lan.port", 2525 when unset. Used both to bind and as
     * the broadcast destination port.
     */
    private static final Integer PORT = Integer.getInteger("purifier.lan.port", 2525);
    public MessageListener listener;
    public Boolean stopRequested = false;

    public interface MessageListener{
        public void onMessage(String data);
    }

    private boolean dispatchEnabled = false;
    private volatile boolean listening = false;

    private UdpBroadcaster(){
    }

    /**
     * Creates the instance lazily without locking. The handler field is built at that moment, so
     * the first call must come from a thread that has a Looper.
     */
    public static UdpBroadcaster getInstance(){
        if(instance == null){
            instance = new UdpBroadcaster();
        }
        return instance;
    }

    /**
     * listening keeps a second call from starting another receive thread while one runs. The
     * listener is replaced on every call.
     */
    public synchronized void startListening(MessageListener listener){
        if(!this.listening){
            this.listening = true;
            new Thread(this).start();
        }
        instance.setListener(listener);
    }

    public void broadcast(String message) {
        if(socket != null){
            InetAddress client = null;
            // A null message is replaced by a fixed text.
            if(message == null){
                message = "Hello IdeasAndroid!";
            }
            try {
                client = InetAddress.getByName(System.getProperty("purifier.lan.broadcast", "255.255.255.255"));
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }

            byte[] msg = message.getBytes();
            int msg_length = msg.length;
            final DatagramPacket p = new DatagramPacket(msg, msg_length, client, PORT);
            // The send runs on a new thread because Android forbids network calls on the main
            // thread.
            new Thread(){
                public void run() {
                    try {
                        socket.send(p);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                };

            }.start();
        }

    }

    public void receiveLoop(){
        this.listening = true;
        // Datagrams longer than 100 bytes are cut to this buffer. The text is trimmed before
        // dispatch.
        byte[] message = new byte[100];
        DatagramPacket p;
        try {
            // Created unbound so that reuse can be set before bind; a constructor taking a port
            // would bind at once.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true); // the port may be shared with other listeners on this host
            socket.bind(new InetSocketAddress(PORT));
            socket.setBroadcast(true);
            p = new DatagramPacket(message, message.length);
            try {
                // stopRequested is checked only between packets, so a stop takes effect after the
                // next datagram or a socket failure. When the loop ends, the socket is closed and
                // listening is reset, so startListening can start a new thread.
                while(!stopRequested){
                    socket.receive(p);
                    String text = new String(p.getData(), 0, p.getLength()).trim();
                    // Packets received while dispatch is off are dropped, not queued, and dispatch
                    // starts off.
                    if(dispatchEnabled){
                        Message msg = handler.obtainMessage(0,text);
                        handler.sendMessage(msg);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if(socket != null){
            socket.close();
        }
        this.listening = false;
    }

    public void setListener(MessageListener listener){
        this.listener = listener;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(listener != null){
                String data = (String)msg.obj;
                listener.onMessage(data);
            }
        }
    };

    public void pauseDispatch(){
        dispatchEnabled = false;
    }

    public void resumeDispatch(){
        dispatchEnabled = true;
    }

    public void run() {
        receiveLoop();
    }
}
