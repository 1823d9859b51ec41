/*
 * Holds the speakers found by discovery and the single socket link to one of them, and routes
 * replies back to the requests that caused them. Discovery calls addSPlayDevice, which records
 * devices by MAC; sendRequest finds the device by IP, opens a SocketThread through setSelectDevice
 * when needed, queues the listener under the header's sequence number and sends. Incoming packets
 * reach packetDispatch, which takes the listener for that number and parses the body for it, or
 * hands unclaimed PUSH packets to SPlayMessageManager. doOnStart must run before addSPlayDevice,
 * since the device map is created there and not in the constructor. The link and the device map
 * are static fields, and the connect and disconnect methods that replace the link are
 * synchronized.
 */
package com.quavitia.splay.manager;

import arn.utils.JsonParse;
import arn.utils.Logger;
import arn.utils.StringUtils;

import com.quavitia.splay.callback.ListenerQueue;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.SocketDevice;
import com.quavitia.splay.network.MsgServerHandler;
import com.quavitia.splay.network.SocketThread;
import com.quavitia.splay.protocol.Header;
import com.quavitia.splay.protocol.ReqHeader;
import com.quavitia.splay.protocol.ReqMsg;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPlaySocketManager extends SPlayManager
{
    private Logger logger;

    private static SPlaySocketManager inst = new SPlaySocketManager();

    /**
     * Device recorded by onConnected as linked, cleared on failure or disconnect; starting a
     * SocketThread alone does not set it.
     */
    private volatile SocketDevice mSplayOnlineDevice;
    /**
     * The single open link, or null; replaced by setSelectDevice and nulled by onConnectFail and
     * onDisconn, and isSocketConnect only tests it for null.
     */
    private volatile static SocketThread socketThread;
    /**
     * Discovered devices keyed by MAC; null until doOnStart, and swapped for an empty map by
     * reset.
     */
    private volatile static Map<String, SocketDevice> mAllDevices;

    private ListenerQueue listenerQueue;

    public static SPlaySocketManager instance()
    {
        return inst;
    }

    // Drops devices that have not been seen for more than 3 seconds
    private void makeAlive()
    {
        long now = new Date().getTime();
        if (mAllDevices != null)
        {
            for (Iterator<String> iterator = mAllDevices.keySet().iterator(); iterator.hasNext(); )
            {
                String key = iterator.next();
                // For example a device last seen 3001 ms ago is removed and one seen 3000 ms ago
                // stays; removing through the key set iterator deletes the map entry.
                if (now - mAllDevices.get(key).getFindTime() > 3000)
                {
                    iterator.remove();
                }
            }
        }
    }

    private <T> void sendRequest(SocketThread socketThread, ReqMsg msg, Packetlistener<T> packetlistener)
    {
        long seqnum = 0;
        try
        {
            Header header = new ReqHeader();
            seqnum = header.getSeqnum();
            // The listener is queued before sending so a reply that arrives at once can still be
            // matched by sequence number.
            listenerQueue.push(seqnum, packetlistener);
            socketThread.sendRequest(msg, header);
            logger.i("send seqNo -> " + seqnum + "************************************");
        }
        catch (Exception e)
        {
            if (packetlistener != null)
            {
                // On any send error the caller gets onFailure with code 0 and its listener is
                // taken off the queue, so a late reply is not delivered to it as well.
                packetlistener.onFailure(0, "error");
            }
            listenerQueue.pop(seqnum);
            logger.e("#sendRequest#channel is close!");
        }
    }

    public synchronized void addSPlayDevice(String ip, int port, String accurateMac, String modleName)
    {
        // Keyed by MAC, so an existing entry keeps the IP and port it was first found with; only
        // its find time, and its name when that differs, are refreshed.
        SocketDevice oldDevice = mAllDevices.get(accurateMac);
        long now = new Date().getTime();
        if (oldDevice == null)
        {
            SocketDevice newDevice = new SocketDevice(ip, port, accurateMac, modleName, now);
            mAllDevices.put(accurateMac, newDevice);
        }
        else
        {
            if (!StringUtils.isEquals(modleName, oldDevice.getDeviceName()))
            {
                oldDevice.setFindTime(now);
                oldDevice.setDeviceName(modleName);
                mAllDevices.put(accurateMac, oldDevice);
            }
            else
            {
                oldDevice.setFindTime(now);
                mAllDevices.put(accurateMac, oldDevice);
            }
        }
    }

    public void disconnect()
    {

    }

    @Override
    public void doOnStart()
    {
        mAllDevices = new ConcurrentHashMap<>(); // the discovery, post and main threads meet here
        listenerQueue.onStart();
    }

    public SocketDevice getConnectedDevice(){
        return mSplayOnlineDevice;
    }

    public SocketDevice getDeviceFromAllDevices(String deviceIp)
    {
        SocketDevice splayDevice = null;
        if (mAllDevices != null)
        {
            // Takes the first match by IP. If two MACs share one IP, which one is returned depends
            // on the map's order.
            for (SocketDevice device : mAllDevices.values())
            {
                if (StringUtils.isEquals(deviceIp, device.getIp()))
                {
                    splayDevice = device;
                    break;
                }
            }
        }
        return splayDevice;
    }

    public Map<String, SocketDevice> getFoundDevices()
    {
        this.makeAlive();
        // Returns the live map after pruning, not a copy, so entries can change or vanish while
        // the caller iterates.
        return mAllDevices;
    }

    public boolean isSocketConnect()
    {
        if (socketThread == null)
        {
            return false;
        }
        return true;
    }

    public synchronized void onConnectFail()
    {
        logger.w("login#onFail");
        // The static field is read once into a local so the null check and close act on the same
        // thread object; onDisconn below does the same teardown.
        SocketThread socketThread2 = socketThread;
        if (socketThread2 != null)
        {
            socketThread2.close();
            socketThread = null;
            logger.i("do real disconnect ok");
        }
        this.mSplayOnlineDevice = null;
    }

    public void onConnected(String deviceIp)
    {
        logger.i("login#onConnected");
        SocketDevice connectedDevice = getDeviceFromAllDevices(deviceIp);
        // If the IP is not in the discovered list, whichever device was recorded before stays
        // recorded.
        if (connectedDevice != null)
        {
            mSplayOnlineDevice = connectedDevice;
        }
    }

    public synchronized void onDisconn()
    {
        logger.w("login#onDisconn");
        SocketThread socketThread2 = socketThread;
        if (socketThread2 != null)
        {
            socketThread2.close();
            socketThread = null;
            logger.i("do real disconnect ok");
        }
        this.mSplayOnlineDevice = null;
    }

    public void packetDispatch(String deviceIp, String sendString)
    {
        // Expects a header line, CRLF, then the body. A packet without a second line gets an
        // empty body.
        String[] stringArr = sendString.trim().split("\r\n", 2);
        // trim drops a trailing CRLF first, so "H\r\n{..}\r\n" splits into "H" and "{..}"; with
        // the limit 2, any further CRLFs stay inside the body.
        String headerMsg = stringArr[0];
        String bodyMsg = stringArr.length > 1 ? stringArr[1] : "";
        Header revHeader = new Header();
        revHeader.decode(headerMsg);
        logger.e("push" + bodyMsg);
        long seqnum = revHeader.getSeqnum();
        // The sequence-number lookup comes first, so a packet that answers a request goes to its
        // listener even when its header also marks it as PUSH.
        Packetlistener packetlistener = listenerQueue.pop(seqnum);
        logger.i("get seqNo -> " + seqnum + "************************************");
        // The body is parsed into the type argument of the listener's direct superclass, as an
        // anonymous new X<T>(){} gives it; a raw listener gets the body text.
        if (packetlistener != null)
        {
            Type type = packetlistener.getClass().getGenericSuperclass();
            Object object = JsonParse.parseObjFromType(bodyMsg, type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class);
            packetlistener.onFinish(object);
            logger.e("packetDispatch: " + object);
        }
        else if (revHeader.getPacketType() == Header.PacketType.PUSH)
        {
            SPlayMessageManager.instance().onRecvMessage(deviceIp, bodyMsg);
        }
    }

    @Override
    public void reset()
    {
        // Forgets every discovered device and restarts the listener queue, but leaves the current
        // socket link and linked device in place.
        mAllDevices = new ConcurrentHashMap<>(); // the discovery, post and main threads meet here
        listenerQueue.onDestory();
        listenerQueue.onStart();
    }

    public <T> void sendRequest(String deviceIp, ReqMsg reqMsg, Packetlistener<T> packetlistener)
    {
        // A request for another speaker than the linked one (or with no link yet) first links to
        // it, if discovery has found it; without a link to that speaker the request is dropped.
        if (deviceIp != null && (socketThread == null || !deviceIp.equals(socketThread.getIp()))) setSelectDevice(deviceIp);
        // Read once into a local so the IP check and the send use the same link even if another
        // thread replaces it; a thread just made by setSelectDevice has only been started, so the
        // request is handed to it before onConnected has run.
        SocketThread thread = socketThread;
        // A null deviceIp sends on whatever link is open.
        if (thread != null && (deviceIp == null || deviceIp.equals(thread.getIp())))
        {
            sendRequest(thread, reqMsg, packetlistener);
        }
    }

    public synchronized void setSelectDevice(String deviceIP)
    {
        SocketDevice device = getDeviceFromAllDevices(deviceIP);
        // An unknown IP only logs; the current link, if any, is kept.
        if (device == null)
        {
            Logger.getLogger().e("Selected device not found");
        }
        else
        {
            if (socketThread != null)
            {
                // Only one link is kept: the old one is closed before the new SocketThread for the
                // discovered IP and port is created and started.
                socketThread.close();
            }
            socketThread = new SocketThread(device.getIp(), device.getPort(), new MsgServerHandler());
            socketThread.start();
        }
    }


    /**
     * Private so instance() is the only way in; the device map stays null here and is created in
     * doOnStart.
     */
    private SPlaySocketManager()
    {
        logger = Logger.getLogger();
        logger.d("creating SocketManager");
        listenerQueue = ListenerQueue.instance();
    }

}
