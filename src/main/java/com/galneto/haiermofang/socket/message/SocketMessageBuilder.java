/*
 * Builds outgoing protocol frames as bytes. Each method fills a BaseSocketData laid out by
 * ProtocolFieldMap with source 'A', purpose 'M', type 'T', command type 'A' and the machine's
 * 16-character ID. It then encodes the frame's toString with the default charset. Control messages
 * carry a command and uuid chosen by the caller. Query messages use command 201 and extend the
 * uuid with a padded segment.
 */
package com.galneto.haiermofang.socket.message;

import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.util.ProtocolFieldMap;

/**
 * 构建Socket消息
 */
public class SocketMessageBuilder {

    /**
     * 单例模式
     */
    private static volatile SocketMessageBuilder instance = null;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock keep
     * threads that race here to a single instance. The lock is SocketManager's class monitor, so
     * this can also wait on any code that synchronizes on SocketManager.class.
     */
    public static SocketMessageBuilder getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketMessageBuilder();
                }
            }
        }
        return instance;
    }

    private SocketMessageBuilder() {
    }

    /**
     * 根据不同的控制命令返回不同的命令Msg
     *
     * @param uuid
     * @param machine
     * @param command
     * @return
     */
    public byte[] buildControlMessage(String uuid,
                                      Machine machine, String command) {
        BaseSocketData data = new BaseSocketData(
                ProtocolFieldMap.getFieldLayout());
        data.setControlCMD(command);
        data.setControlCMDType('A');
        data.setDataSource('A');
        data.setDataPurpose('M');
        data.setDataType('T');
        // machine must be non-null. Its 16-character ID fills the apparatusSerial field, which
        // covers positions 16 to 31.
        data.setApparatusSerial(machine.getMachineID16());
        data.setUuid(uuid);
        String str = data.toString();
        byte[] byteData = str.getBytes();
        return byteData;
    }

    /**
     * 构建命令201的查询消息
     *
     * @param uuid
     * @param machine
     * @param segment 插入uuid中间的字段
     * @return
     */
    public byte[] buildQueryMessage(String uuid,
                                    Machine machine, String segment) {
        // The segment is wrapped in 4 leading and 8 trailing zeros. For example, segment "0A"
        // gives "00000A00000000", which is appended after the caller's uuid.
        String incUUid = "0000" + segment + "00000000";
        BaseSocketData data = new BaseSocketData(
                ProtocolFieldMap.getFieldLayout());
        data.setControlCMD("201");
        data.setControlCMDType('A');
        data.setDataSource('A');
        data.setDataPurpose('M');
        data.setDataType('T');
        data.setApparatusSerial(machine.getMachineID16());
        data.setUuid((uuid) + incUUid);
        String str = data.toString();
        byte[] byteData = str.getBytes();
        return byteData;
    }

}
