/*
 * Netty 3 channel handler that reports each connection event to the shared SPlaySocketManager
 * singleton. Connect, disconnect and failure events become manager callbacks. Each received buffer
 * is decoded as UTF-8 text and handed to packetDispatch together with the remote host's IP text.
 * The remote address is read from the channel every time, so these callbacks expect a socket
 * channel whose remote address is an InetSocketAddress.
 */
package com.quavitia.splay.network;

import arn.utils.Logger;

import com.quavitia.splay.manager.SPlaySocketManager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class MsgServerHandler extends SimpleChannelHandler {

    private Logger logger = Logger.getLogger();

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        logger.d("channel#channelConnected");
        SocketAddress sa = ctx.getChannel().getRemoteAddress();
        InetSocketAddress isA = (InetSocketAddress) sa;
        String address = isA.getAddress().getHostAddress();
        SPlaySocketManager.instance().onConnected(address);
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.d("channel#channelDisconnected");
        super.channelDisconnected(ctx, e);
        SocketAddress sa = ctx.getChannel().getRemoteAddress();
        InetSocketAddress isA = (InetSocketAddress) sa;
        String address = isA.getAddress().getHostAddress();
        SPlaySocketManager.instance().onDisconn();
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        super.exceptionCaught(ctx, e);

        // Only failures on a missing or unconnected channel, such as a refused connect, are
        // reported as connect failures; errors on a live connection are only logged.
        if (e.getChannel() == null || !e.getChannel().isConnected()) {
            SocketAddress sa = ctx.getChannel().getRemoteAddress();
            InetSocketAddress isA = (InetSocketAddress) sa;
            String address = (isA != null && isA.getAddress() != null) ? isA.getAddress().getHostAddress() : null;
            SPlaySocketManager.instance().onConnectFail();
        }

        logger.e("Exception Caught:" + e.getCause().toString());
    }


    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        super.messageReceived(ctx, e);
        logger.d("channel#messageReceived");
        // The cast requires the pipeline to deliver raw ChannelBuffer messages to this handler.
        ChannelBuffer cb = (ChannelBuffer) e.getMessage();
        if (cb != null) {
            String response = cb.toString(java.nio.charset.Charset.forName("utf-8"));

            // CR and LF are shown as #r and #n so a multi-line packet logs on one line, e.g.
            // "a\r\nb" prints as "a#r#nb".
            String logMsg = "msg received = [" + response.replace("\r", "#r").replace("\n", "#n") + "]";
            logger.d(logMsg);

            SocketAddress sa = ctx.getChannel().getRemoteAddress();
            InetSocketAddress isA = (InetSocketAddress) sa;
            String address = isA.getAddress().getHostAddress();
            SPlaySocketManager.instance().packetDispatch(address, response);
        }
    }
}
