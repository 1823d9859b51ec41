package com.quavitia.splay.network;

import com.quavitia.splay.protocol.Header;
import com.quavitia.splay.protocol.ReqMsg;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;

/**
 * The control link to one speaker: a netty client to ip:port. Each message ends with an empty
 * line, so the frame decoder hands the handler one whole "header\r\nbody" at a time. A request
 * sent while the link is still being made waits for it (at most CONNECT_WAIT ms).
 */
public class SocketThread extends Thread {

    private static final Charset UTF8 = Charset.forName("utf-8");
    private static final int MAX_FRAME = 4 * 1024 * 1024;
    private static final int CONNECT_WAIT = 3000;
    private static NioClientSocketChannelFactory factory;

    private final String ip;
    private final int port;
    private final MsgServerHandler handler;
    private volatile ChannelFuture connecting;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean closed;

    public SocketThread(String ip, int port, MsgServerHandler handler) {
        super("splay-socket-" + ip);
        this.ip = ip;
        this.port = port;
        this.handler = handler;
    }

    private static synchronized NioClientSocketChannelFactory factory() {
        if (factory == null) {
            factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
        }
        return factory;
    }

    @Override
    public void run() {
        ClientBootstrap bootstrap = new ClientBootstrap(factory());
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(
                        new DelimiterBasedFrameDecoder(MAX_FRAME, ChannelBuffers.copiedBuffer("\r\n\r\n", UTF8)),
                        handler);
            }
        });
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        connecting = bootstrap.connect(new InetSocketAddress(ip, port));
        started.countDown();
        if (closed) {
            close();
        }
    }

    public String getIp() {
        return ip;
    }

    public void sendRequest(ReqMsg msg, Header header) throws Exception {
        started.await(CONNECT_WAIT, TimeUnit.MILLISECONDS);
        ChannelFuture f = connecting;
        if (f != null) {
            f.await(CONNECT_WAIT);
        }
        Channel c = f == null ? null : f.getChannel();
        if (c == null || !c.isConnected()) {
            throw new IllegalStateException("not connected to " + ip + ":" + port);
        }
        c.write(ChannelBuffers.copiedBuffer(header.encode() + msg.encode(), UTF8));
    }

    public void close() {
        closed = true;
        ChannelFuture f = connecting;
        if (f != null) {
            // a link the app ends itself is not reported back as a disconnect: by then the
            // manager may already hold the next link
            ChannelPipeline pipeline = f.getChannel().getPipeline();
            if (pipeline.getContext(handler) != null) {
                pipeline.remove(handler);
            }
            f.getChannel().close();
        }
    }
}
