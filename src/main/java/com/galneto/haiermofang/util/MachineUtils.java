/*
 * Static helpers for Machine records: icon and room-name lookup, default name generation, database
 * access through SQLOperate, and a current operation machine. The operation machine is kept in
 * shared preferences under OperationMachine as its 16-character ID. Database lookups use a
 * 12-character ID, and toMachineId12 derives one as the first 12 characters of the 16-character
 * ID. bindMachine combines these: it loads or creates the machine, records it as the operation
 * machine, then saves or updates it. Each database helper creates a new SQLOperate on every call.
 */
package com.galneto.haiermofang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.db.SQLOperate;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.location.DeviceTypeStore;
import com.pelmelio.tools.SharedPreferenceUtil;

import java.util.List;
import java.util.Map;

/**
 * 机器相关操作
 */
public class MachineUtils {

    /**
     * 图片
     *
     * @param iconName
     * @return
     */
    public static int getIconResId(String iconName) {
        int resId = 0;

        // Comparing from the literal side makes a null iconName return 0 instead of throwing.
        if ("device_list_purifier_icon_1".equals(iconName)) {
            resId = R.drawable.device_list_purifier_icon_1;
        } else if ("device_list_purifier_icon_2".equals(iconName)) {
            resId = R.drawable.device_list_purifier_icon_2;
        } else if ("device_list_purifier_icon_3".equals(iconName)) {
            resId = R.drawable.device_list_purifier_icon_3;
        } else if ("device_list_purifier_icon_4".equals(iconName)) {
            resId = R.drawable.device_list_purifier_icon_4;
        } else if ("device_list_purifier_icon_5".equals(iconName)) {
            resId = R.drawable.device_list_purifier_icon_5;
        }
        return resId;
    }

    /**
     * 图片名字
     *
     * @param isBind
     * @return
     */
    public static String getIconName(int isBind) {
        String name = "";
        // Values 0 to 4 map to icons 1 to 5. Any other value returns an empty string.
        switch (isBind) {
            case 0:
                name = "device_list_purifier_icon_1";
                break;
            case 1:
                name = "device_list_purifier_icon_2";
                break;
            case 2:
                name = "device_list_purifier_icon_3";
                break;
            case 3:
                name = "device_list_purifier_icon_4";
                break;
            case 4:
                name = "device_list_purifier_icon_5";
                break;
        }
        return name;
    }

    /**
     * 获取版本名字
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        String verName = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            verName = packInfo.versionName;
            // A null or empty versionName returns "". A lookup that throws also leaves the initial
            // "".
            if (verName != null && verName.length() > 0) {
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return verName;
    }


    /**
     * 默认地点本地化
     *
     * @param roomName
     * @param mContext
     * @return
     */
    static public String localizeRoomName(Context mContext, String roomName) {
        if (roomName != null && !"".equals(roomName)) {
            // Both the Chinese and English stored names map to the same localized resource. Any
            // other name, including null or empty, is returned unchanged.
            if (roomName.equals("客厅") || roomName.equals("Sitting Room")) {
                roomName = mContext.getResources().getString(R.string.sitting_room);
            } else if (roomName.equals("卧室") || roomName.equals("Bedroom")) {
                roomName = mContext.getResources().getString(R.string.bedroom);
            } else if (roomName.equals("书房") || roomName.equals("Study")) {
                roomName = mContext.getResources().getString(R.string.study);
            } else if (roomName.equals("办公室") || roomName.equals("Office")) {
                roomName = mContext.getResources().getString(R.string.office);
            }
        }

        return roomName;
    }


    /**
     * 获取默认机器名称 查询不易冲突的名字
     *
     * @param machineList   machine列表
     * @param machine
     * @param c
     * @return
     */
    static public String generateMachineName(List<Machine> machineList, Machine machine, Context c) {
        String name = "";
        MainApplication app = (MainApplication) c.getApplicationContext();
        Map<String, String> mapName = app.getStringMap();
        // The name prefix is looked up by the first 4 characters of the 16-character ID, so an ID
        // shorter than 4 characters throws here.
        if (mapName.containsKey(machine.getMachineID16().substring(0, 4))) {
            name = (String) mapName.get(machine.getMachineID16().substring(0, 4)) + "-";
        } else {
            name = "空气净化器-";
        }
        String newName = "";
        if (machineList != null && machineList.size() >= 0) {
            // This tries suffixes 1 to size+1. n existing names cannot fill n+1 candidates, so the
            // loop always returns. For example, with "X-1" and "X-2" taken it returns "X-3". A
            // null list returns "".
            for (int i = 0; i <= machineList.size(); i++) {
                newName = name + (i + 1);
                if (!containsName(machineList, newName)) {
                    return newName;
                }
                newName = name + (i + 2);
            }
        }
        return newName;
    }

    /**
     * 是否包含名字
     *
     * @param machineList
     * @param name
     * @return
     */
    static public boolean containsName(List<Machine> machineList, String name) {
        boolean flag = false;
        // Matches are exact and case-sensitive. A machine with a null name throws a
        // NullPointerException.
        for (int i = 0; i < machineList.size(); i++) {
            if (machineList.get(i).getName().equals(name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取设备ID
     *
     * @param c
     * @return
     */
    static public String getDeviceId2(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // This needs the READ_PHONE_STATE permission and can return null on devices without
        // telephony.
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }


    /**
     * @param machineId
     * @return
     */
    public static String toMachineId12(String machineId) {
        // IDs shorter than 12 characters, and null, are returned unchanged.
        if (machineId != null && machineId.length() >= 12) {
            machineId = machineId.substring(0, 12);
        }
        return machineId;
    }


    /**
     * 保存更新机器
     *
     * @param machine
     * @param c
     */
    public static void saveOrUpdateMachine(Context c, Machine machine) {
        SQLOperate sqLOperate = new SQLOperate(c);
        // The choice between save and update depends only on whether the 12-character ID is
        // already stored.
        boolean existit = sqLOperate.isExsitMachine(machine.getMachineID12());
        if (existit) {
            sqLOperate.updateMachine(machine);
        } else {
            sqLOperate.saveMachine(machine);
        }
    }

    /**
     * 保存绑定机器
     *
     * @param machineId
     * @param c
     */
    public static void bindMachine(final Context c, String machineId) {
        String machineId12 =
                toMachineId12(machineId);
        // An existing record is found through the 12-character prefix of the incoming ID.
        Machine machine = findMachine(c, machineId12);

        if (machine != null) {
            // An existing machine keeps its name. Its 16-character ID is replaced with the full
            // incoming ID and it is marked unbound.
            machine.setBind(false);
            machine.setMachineID16(machineId);
        } else {
            // A new machine is named against every stored machine, so its default suffix does not
            // clash.
            List<Machine> machineList = getMachineList2(c);
            machine = new Machine();
            machine.setMachineID16(machineId);
            machine.setName(generateMachineName(machineList, machine, c));
            machine.setIconName(getIconName(0));
            machine.setBind(false);
        }
        // The preference is written before the database save.
        saveOperationMachine(c,machine);
        saveOrUpdateMachine(c, machine);
    }


    /**
     * 保存更新机器
     *
     * @param machineList
     * @param c
     */
    public static void saveOrUpdateMachines(Context c, List<Machine> machineList) {
        SQLOperate sqLOperate = new SQLOperate(c);
        // A single SQLOperate serves the whole list, and each machine is checked for existence on
        // its own.
        for (Machine ma : machineList) {
            boolean existit = sqLOperate.isExsitMachine(ma.getMachineID12());
            if (existit) {
                sqLOperate.updateMachine(ma);
            } else {
                sqLOperate.saveMachine(ma);
            }
        }
    }


    /**
     * 保存操作机器
     *
     * @param c
     * @param machine
     */
    public static void saveOperationMachine(Context c, Machine machine) {
        SharedPreferenceUtil spUtil = SharedPreferenceUtil.getInstance(c);
        // Only the 16-character ID is stored, so getOperationMachine returns a Machine with
        // nothing else filled in.
        spUtil.save("OperationMachine", machine.getMachineID16());
    }

    /**
     * 获取操作机器
     *
     * @param c
     * @return
     */
    public static Machine getOperationMachine(Context c) {
        Machine machine =
                null;

        String strMachine = SharedPreferenceUtil.getInstance(c).getString(
                "OperationMachine");
        // The empty value written by clearOperationMachine reads as no operation machine, and null
        // is returned.
        if (strMachine != null && !"".equals(strMachine)) {
            machine =
                    new Machine();
            machine.setMachineID16(strMachine);
        }
        return machine;
    }


    /**
     * 查找机器
     *
     * @param c
     * @param machineId12
     */
    public static Machine findMachine(Context c, String machineId12) {
        SQLOperate sqLOperate = new SQLOperate(c);
        return sqLOperate.getMachine(machineId12);
    }

    /**
     * 更新机器
     *
     * @param c
     * @param ma
     */
    public static void updateMachine2(Context c, Machine ma) {
        SQLOperate sqLOperate = new SQLOperate(c);
        sqLOperate.updateMachine(ma);
    }

    /**
     * 清除操作机器
     *
     * @param c
     */
    public static void clearOperationMachine(Context c) {
        // The key is cleared by writing an empty string rather than by removing it.
        SharedPreferenceUtil.getInstance(c).save("OperationMachine", "");
    }

    /**
     * 删除机器
     *
     * @param c
     * @param ma
     */
    public static void deleteMachine2(Context c, Machine ma) {
        SQLOperate sqLOperate = new SQLOperate(c);
        sqLOperate.deleteMachine(ma.getMachineID12());
    }

    /**
     * 删除机器
     * @param c
     * @param list
     */
    public static void deleteMachines(Context c, List<Machine> list){
        SQLOperate sqLOperate = new SQLOperate(c);
        for(Machine ma : list) {
            sqLOperate.deleteMachine(ma.getMachineID12());
        }
    }

    /**
     * 本地保存设备类型表
     * @param deviceTytoMap
     */
    public static void saveDeviceTypeTable(Context context,Map<String,String> deviceTytoMap){
        StringBuilder stringBuilder = new StringBuilder();
        if(deviceTytoMap !=null && deviceTytoMap.size()>0) {
            // Each entry is written as key:value followed by a comma. For example, {AB12=Purifier}
            // gives "AB12:Purifier,". A null or empty map stores "".
            for (String  entry: deviceTytoMap.keySet()) {
                stringBuilder.append(entry).append(":")
                        .append(deviceTytoMap.get(entry)).append(",");
            }
        }
        DeviceTypeStore.getInstance(context).putValue("deviceTypeTable", stringBuilder.toString());
    }

    public static boolean isEmpty(Object value){
        boolean result  = false;
        // null is not an instance of String, so it takes the else branch and gives true. An empty
        // String gives true, and any other value gives false.
        if(value instanceof String){
            if(value == null || value.equals("")){
                result = true;
            }
        }else{
            result =  value == null ? true : false;
        }
        return result;
    }

    /**
     * 获取wifi
     * @param c
     * @return
     */
    public static String getWifiSsid(Context c){

        String ssid = null;
        WifiManager mWifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        if(info != null){
             ssid = info.getSSID();
        }

        if (ssid != null && ssid.length() > 0) {
            // Android reports the SSID wrapped in double quotes. Every double quote is removed, so
            // "\"Home\"" becomes Home.
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }



    /**
     * 查询所有机器信息
     *
     * @param c
     */
    public static List<Machine> getMachineList2(Context c) {
        // Returns every stored machine, with no filtering.
        SQLOperate sqLOperate = new SQLOperate(c);
        return sqLOperate.getMachineList();
    }


}
