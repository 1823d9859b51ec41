/*
 * Static helpers for screen width and toasts, plus instance helpers that slice protocol strings at
 * fixed positions and send a heartbeat frame through SocketManager.
 */
package com.galneto.haiermofang.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.su.BaseSocketData;

public class CommonUtils {

    /**
     * Cached from the first Context passed in. Later calls reuse these metrics and ignore their
     * own context.
     */
    private static DisplayMetrics displayMetrics;
    public static int designWidth = 480;
    public static int designHeight = 800;
    private static CommonUtils Instance = null;

    private CommonUtils() {
    }

    public static int getScaledWidth(Context context, float ratio) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // A ratio above 1 is clamped to the full width. For example, 0.5 on a 1080 px screen gives
        // 540.
        if (ratio > 1) {
            return (int) displayMetrics.widthPixels;
        }
        return (int) (displayMetrics.widthPixels * ratio);
    }

    /**
     * 获取CommonUtils的单一实例
     *
     * @return CommonUtils实例
     */
    public static CommonUtils getInstance() {
        if (Instance == null) {
            Instance = new CommonUtils();
        }
        return Instance;
    }

    /**
     * 弹出Toast提示信息
     *
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 截取第16到32位的数据
     *
     * @param data
     * @return
     */
    public String extractPayload(String data) {
        // Positions 16 to 31 are the apparatusSerial field in ProtocolFieldMap. Shorter strings
        // and null are returned unchanged.
        if (data != null && data.length() >= 32) {
            data = data.substring(16, 32);
        }
        return data;
    }

    /**
     * 判断数据第12到16位是否与给定值相同
     *
     * @param data       Msg数据
     * @param machineId2 比较值
     * @return
     */
    public boolean matchesSegment(String data, String machineId2) {
        boolean res = false;
        // Positions 12 to 15 hold controlCMDType and controlCMD. A null machineId2 throws a
        // NullPointerException when data is long enough to reach the comparison.
        if (data != null && data.length() > 16) {
            StringBuilder sb = new StringBuilder(data);
            String subStr = sb.substring(12, 16);
            sb.delete(0, sb.length());
            if (machineId2.equals(subStr)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 转换为成machineId12字段
     *
     * @param machineId
     * @return
     */
    public String toMachineId12(String machineId) {
        // IDs shorter than 12 characters, and null, are returned unchanged.
        if (machineId != null && machineId.length() >= 12) {
            machineId = machineId.substring(0, 12);
        }
        return machineId;
    }

    /**
     * 发送心跳报文
     *
     * @param uuid
     */
    public void sendHeartbeat(String uuid) {
        BaseSocketData data = new BaseSocketData(
                ProtocolFieldMap.getFieldLayout());
        data.setDataSource('A');
        data.setDataPurpose('S');
        // Type 'H' at position 8 is what SocketOperator.send checks to skip logging heartbeats.
        data.setDataType('H');
        data.setUuid(uuid);
        String text = data.toString();
        SocketManager.getDefault().sendText(text);
    }
}
