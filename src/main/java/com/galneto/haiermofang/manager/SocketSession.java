/*
 * Base for a socket session that reads from its socket on its own thread and reports events to
 * subclasses through abstract callbacks. The constructor adds the session to a static list. start
 * either rejects the session when over the limit or starts a thread that runs run. run calls
 * onBeforeRun and onConnected, then reads in a loop and passes each chunk to onMessage until
 * closed. A read failure calls onError; the end of the loop calls onStop and close, which
 * unregisters, calls onClose and closes the socket.
 */
package com.galneto.haiermofang.manager;

import android.util.Log;

import com.galneto.haiermofang.socket.callback.SocketListener;
import com.galneto.haiermofang.socket.callback.SocketOperatorInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 *
 * 连接会话实现
 *
 */
public abstract class SocketSession implements Runnable {
    /**
     * Read buffer size in units of 1024 bytes. readMessage allocates twice this, 10240 bytes for
     * the value 5.
     */
    private int bufferSizeKb 		= 5;
    /**
     * Zero means no limit, so with this value isOverLimit returns false.
     */
    private int maxSessions 		= 0;
    /**
     * Shared by every session in the process and counted by isOverLimit. Changed only while
     * holding the list itself, since each session would otherwise lock only itself.
     */
    private static ArrayList<SocketSession> sessions = new ArrayList<SocketSession>();
    private boolean closed 			= false;
    private boolean released 		= false;
    private Thread thread;
    private Socket socket;
    protected boolean connected;
    protected SocketListener listener;
    protected SocketOperatorInterface callback;

    public SocketSession(Socket socket){
        this.socket = socket;
        // onAttached is called from this constructor, so a subclass override runs before the
        // subclass's own field initializers and constructor body.
        register(this);
        onAttached(socket);
    }

    public abstract void onClose(Socket sock, Thread thd);
    public abstract void onError(Exception ex, Socket sock, Thread thd);
    public abstract void onConnected(Socket sock, Thread thd);
    public abstract void onMessage(byte[] d, Socket sock, Thread x);

    /**
     * 读取服务器返回的数据
     */
    private byte[] readMessage(Socket session) throws IOException
    {

        // Each call does a single read of up to 10240 bytes, so one peer message may arrive split
        // over several calls, or several messages may arrive in one. A result of -1, end of
        // stream, throws IOException, which run turns into onError and then close. The bytes pass
        // through a String in the platform default charset before being returned.
        InputStream r = new BufferedInputStream(session.getInputStream());
        byte[] buf = new byte[getBufferSizeKb() * 1024 * 2];
        int len = r.read(buf);
        byte[] data;
        if (len > 0)
        {
            String dataStr = new String(buf, 0, len);
            data = dataStr.getBytes();
        } else {
            throw new IOException("exit");
        }

        return data;
    }

    private boolean isOverLimit(){
        return (maxSessions != 0 && sessions.size() > maxSessions);
    }

    private void abortWithError(Exception ex, Socket sock, Thread thd)
    {
        closed = true;
        onError(ex, sock, thd);
    }

    private void cleanup()
    {
        //End of session thread loop, close
        onStop(thread, socket);
        close();
    }

    public void onAttached(Socket socket2) {
    }

    public void onStop(Thread thread2, Socket socket2) {
    }

    public void onStart(Thread thread2, Socket socket2) {
    }
    /**
     * 客户端的主动调用
     */
    public void close()
    {
        unregister(this);
        onClose(socket, thread);
        closed = true;
        try
        {
            socket.close();
        }
        catch (IOException ioex)
        {
        }
    }

    public void setListener(SocketListener listener){
        this.listener = listener;
    }

    public void setCallback(SocketOperatorInterface callback){
        this.callback = callback;
    }

    public void register(SocketSession session)
    {
        synchronized (sessions)
        {
            if (!released)
            {
                sessions.add(session);
            }
        }
    }

    public void unregister(SocketSession session)
    {
        synchronized (sessions)
        {
            if (!released)
            {
                for (int i = 0; i < sessions.size(); i++)
                {
                    SocketSession chk = sessions.get(i);
                    // A session matches by equal hash code or by equals.
                    if (session.hashCode() == chk.hashCode() || session.equals(chk))
                    {
                        sessions.remove(i);
                    }
                }
            }
        }
    }

    public void onBeforeRun(Thread thread2, Socket socket2) {
    }

    public void onRejected(Socket socket2) {
    }
    /**
     * 获取客户端Socket
     * @return
     */
    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Called once after construction to begin reading. A rejected session is closed at once, which
     * unregisters it and calls onClose.
     */
    public final void start() {
        if (isOverLimit())
        {
            onRejected(socket);
            close();
        }
        else
        {
            thread = new Thread(this);
            onStart(thread, socket);
            thread.start();
        }
    }

    /**
     * 客户端发送方法
     *
     * @param data
     * @throws IOException
     */
    public void send(byte[] data) throws IOException
    {
        // Writes and flushes on the calling thread, independently of the read thread.
        OutputStream s = socket.getOutputStream();
        s.write(data);
        s.flush();
    }

    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public final void run() {
        onBeforeRun(thread, socket);
        onConnected(socket, thread);
        // closed is set by abortWithError or close and is checked only between reads. A close from
        // another thread takes effect when the blocked read fails after socket.close.
        while (!closed)
        {
            try
            {
                if (!socket.isClosed()){
                    byte[] data = readMessage(socket);
                    onMessage(data, socket, thread);
                }else{
                    onClose(socket, thread);
                    break;
                }

            }
            catch (IOException iex)
            {
                iex.printStackTrace();
                Log.i("SessionSocket", "Error");
                abortWithError(iex, socket, thread);
            }
        }
        cleanup();
    }

    public int getBufferSizeKb() {
        return this.bufferSizeKb;
    }
}
