/*
 * Screen that reads the firmware version a device reports, asks the server for the latest firmware
 * package for that device id, and offers an upgrade only when the server version is newer. On view
 * creation, getData picks the HTTP or the newer device protocol. Both paths end in updateView and
 * then getFirmwarePackage, whose result fills the latest-version and size fields and decides
 * whether the upgrade button appears. Pressing upgrade downloads the package file to external
 * storage, pushes its bytes to the device through SysTask and closes the activity once the device
 * accepts them. The package stored by the lookup is the only source the download step reads.
 */
package sona.device.ui.sys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.FileCallBack;
import arn.utils.UIHelper;
import arn.utils.Utils;

import com.quavitia.deviceapi.entity.FirmwarePackage;
import com.quavitia.deviceapi.entity.FirmwareVersion;
import com.quavitia.deviceapi.request.SysTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.DeviceInfo;
import com.quavitia.splay.manager.SPlayDeviceManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.io.File;
import java.math.BigDecimal;

import sona.device.R;

/**
 * 固件升级界面
 */

public class Firmware extends BaseFragmentForSona {
    /**
     * Bundle keys written by getBundle and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String IKEY_IP = "intent_key_ip";
    private static final String IKEY_DEVICE_ID = "intent_key_device_id";
    private static final String IKEY_VERSION = "intent_key_version";
    //local
    private String mLocalFirmwareVersion;
    private String mDeviceIp;
    private String mDeviceId;
    /**
     * Version passed in by the caller; when non-null it takes precedence over the device-reported
     * version in the current-version field.
     */
    private String mDeviceVersion;
    //view
    private TextView mCurrentVersionView;
    private TextView mLatestVersionView;
    private TextView mPackageSizeView;
    private Button upgradeBtn;
    private Button cancelBtn;
    private TextView progress;
    private SeekBar seekBar;
    //remote
    private FirmwarePackage mFirmwarePackage;
    /**
     * Relays the outcome of the new-protocol lookup back to the thread that constructed this
     * fragment, because a no-argument Handler binds to that thread's looper; views are only
     * touched from here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10: failure, 20: success
            if (msg.what == 10) {

                UIHelper.toast(getActivity(), "获取设备版本信息失败");
                stopLoading();
            } else if (msg.what == 20) {
                String[] temp = mLocalFirmwareVersion.split("g");
                mLocalFirmwareVersion = temp[0] + "g";
                updateView();
                // updateView runs first so the fields show the device version while the package
                // lookup is still pending.
                getFirmwarePackage();
            }
        }
    };

    private boolean checkVersion(String fmversion, String lastedVersion) {
        logger.d("checkVersion() called with: fmversion = [" + fmversion + "], lastedVersion = [" + lastedVersion + "]");
        String[] onlineVersion = lastedVersion.split("\\.");
        String version[] = fmversion.split("\\.");
        if (onlineVersion.length != 4 || version.length != 4)
            return false;
        int v1[] = new int[4];
        int v2[] = new int[4];
        for (int i = 0; i < 4; i++) {
            v1[i] = Utils.string2Int(version[i], 0);
        }
        for (int i = 0; i < 4; i++) {
            v2[i] = Utils.string2Int(onlineVersion[i], 0);
        }
        for (int i = 0; i < 4; i++) {
            if (v2[i] != v1[i]) {
                return v2[i] > v1[i];
            }
        }
        return false;
    }

    /**
     * Packs the launch arguments under the IKEY_ constants that onCreate reads back.
     */
    private static Bundle getBundle(String ip,String deviceId,String version) {
        Bundle bundle = new Bundle();
        bundle.putString(Firmware.IKEY_IP, ip);
        bundle.putString(Firmware.IKEY_DEVICE_ID, deviceId);
        bundle.putString(Firmware.IKEY_VERSION, version);
        return bundle;
    }

    /**
     * The loading indicator is shown once here; each protocol path must stop it, directly on
     * failure or through getFirmwarePackage.
     */
    private void getData() {
        startLoading();
        if (ProtocolVersion.isHttpDevice()) {
            getDataByOldProtocol();
        } else {
            getDataByNewProtocol();
        }
    }

    /**
     * A missing deviceInfo, args or firmware object is handled exactly like a request failure
     * (message 10), and every result goes through mHandler instead of touching views here.
     */
    private void getDataByNewProtocol() {
        SPlayDeviceManager.instance().getDeviceInfo(mDeviceIp, new CCallBack<DeviceInfo>() {
            @Override
            public void onFailure(int i, String s) {
                logger.d("onFailure() called with: errorCode = [" + i + "], errorMsg = [" + s + "]");
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onFinish(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    mHandler.sendEmptyMessage(10);
                    return;
                }
                if (deviceInfo.getArgs() == null) {
                    mHandler.sendEmptyMessage(10);
                    return;
                }
                if (deviceInfo.getArgs().getFirmware() == null) {
                    mHandler.sendEmptyMessage(10);
                    return;
                }
                mLocalFirmwareVersion = deviceInfo.getArgs().getFirmware().getAppVersion();
                mHandler.sendEmptyMessage(20);
            }
        });
    }

    /**
     * Unlike the new protocol, this path updates the views and starts the package lookup straight
     * from the callback, without mHandler and without trimming the version.
     */
    private void getDataByOldProtocol() {
        SysTask.getFirmware(mDeviceIp, new CCallBack<FirmwareVersion>() {
            @Override
            public void onFailure(int i, String s) {
                UIHelper.toast(getActivity(), "获取设备版本信息失败");
                stopLoading();
            }

            @Override
            public void onFinish(FirmwareVersion firmwareVersion) {
                mLocalFirmwareVersion = firmwareVersion.getFmversion();
                updateView();
                getFirmwarePackage();
            }
        });
    }

    /**
     * Looks up the server's firmware package by device id. Both outcomes first check getActivity,
     * so nothing runs once the fragment is detached, and then switch to the UI thread before
     * touching views.
     */
    private void getFirmwarePackage() {
        SysTask.getFirmwarePackage(mDeviceId, new CCallBack<FirmwarePackage>() {
            @Override
            public void onFailure(int i, String s) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                });
            }

            @Override
            public void onFinish(final FirmwarePackage firmwarePackage) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        stopLoading();
                        // A response without data only stops the loading indicator:
                        // mFirmwarePackage stays unset and the upgrade button stays hidden, so
                        // onClick never reaches the download without package data.
                        if (firmwarePackage != null && firmwarePackage.data != null) {
                            mFirmwarePackage = firmwarePackage;
                            mLatestVersionView.setText(firmwarePackage.data.fmversion);
                            // The size arrives as a byte count string and is shown in MB, e.g.
                            // "1572864" becomes "1.5M".
                            mPackageSizeView.setText(String.format("%sM", getPackageSize(mFirmwarePackage.data.size)));
                            // Argument order matters: device version first, server version second.
                            boolean checkVersion = checkVersion(mLocalFirmwareVersion,
                                    firmwarePackage.data.fmversion);
                            if (checkVersion) {
                                upgradeBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 将字节数转换为 MB,保留两位小数
     */
    private String getPackageSize(String size) {
        // A parse failure leaves 0, giving "0.0". doubleValue drops trailing zeros, so 1.5 MB is
        // returned as "1.5", not "1.50"; 1000000 bytes is 0.9537 MB, rounded half up to "0.95".
        float packageSize = 0;
        try {
            packageSize = (float) Double.parseDouble(size) / 1024f / 1024f;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        BigDecimal bg = new BigDecimal(packageSize).setScale(2, BigDecimal.ROUND_HALF_UP);
        return "" + bg.doubleValue();
    }


    /**
     * Opens this fragment inside ComFragActivity with the title container layout, passing the
     * device ip, id and caller-known version as arguments.
     */
    public static void startMe(Context context, String ip, String deviceId, String version) {
        ComFragActivity.startMe(context,
                Firmware.class.getName(),
                R.layout.sona_frg_container_with_title,
                getBundle(ip, deviceId,version));
    }

    @Override
    public void onClick(View v) {

        // The upgrade button only becomes visible after getFirmwarePackage has stored
        // mFirmwarePackage, so the package data read below is set by then.
        if (v.getId() == upgradeBtn.getId()) {


            getActivity().findViewById(R.id
                    .firmware_download_layout).setVisibility(View.VISIBLE);

            // Downloads the package file into a "sona" directory in external storage under the
            // name "firmware"; progress, errors and completion arrive in the FileCallBack methods
            // below.
            OkHttpUtils
                    .get()
                    .url(mFirmwarePackage.data.filepath)
                    .build()
                    .execute(new FileCallBack
                            (
                                    Environment.getExternalStorageDirectory() + File.separator +
                                            "sona" + File.separator,
                                    "firmware") {

                        @Override
                        public void inProgress(float progress1, long total) {

                            // progress1 is scaled by 100 and truncated, e.g. 0.376 becomes 37,
                            // which drives both the label and the seek bar.
                            int pro = (int) (progress1 * 100);
                            progress.setText(String.format("%s%d%%" , "已下载" , pro));
                            seekBar.setProgress(pro);

                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // Hiding the button while the request runs prevents a second download
                            // from being started; onError and the catch below make it visible
                            // again.
                            upgradeBtn.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                            UIHelper.toast(getActivity(), "下载失败");

                            upgradeBtn.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onResponse(File response) {

                            try {
                                startLoading("正在传输升级文件");
                                // Reads the whole downloaded file into memory and sends it to the
                                // device tagged with the server version; the activity closes only
                                // when the device reports success.
                                SysTask.pushFirmwarePackage(
                                        mDeviceIp,
                                        mFirmwarePackage.data.fmversion,
                                        Utils.getBytes(response),
                                        new CCallBack() {
                                            @Override
                                            public void onFailure(int i,
                                                                  String s) {
                                                UIHelper.toast(getActivity() , "发送升级包失败 ");
                                                stopLoading();
                                            }

                                            @Override
                                            public void onFinish(Object o) {
                                                stopLoading();
                                                Activity activity = getActivity();
                                                if (activity == null) {
                                                    return;
                                                }
                                                activity.finish();
                                            }
                                        });

                            } catch (Exception e) {
                                // Any exception while reading the file or starting the push is
                                // reported as a download failure and re-enables the upgrade
                                // button.
                                UIHelper.toast(getActivity(), "下载失败");
                                upgradeBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        } else if (v.getId() == R.id.firmware_cancelbtn) {
            // Cancel closes the hosting activity.
            getActivity().finish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from getBundle via startMe; mDeviceVersion is null when the caller passed
        // none, which updateView checks.
        mDeviceIp = getArguments().getString(IKEY_IP);
        mDeviceId = getArguments().getString(IKEY_DEVICE_ID);
        mDeviceVersion = getArguments().getString(IKEY_VERSION);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_device_firmware, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(getString(R.string.version_info));
        upgradeBtn = (Button) view.findViewById(R.id.firmware_gradebtn);
        cancelBtn = (Button) view.findViewById(R.id.firmware_cancelbtn);
        progress = (TextView) view.findViewById(R.id.firmware_progress);
        seekBar = (SeekBar) view.findViewById(R.id.firmware_downloadbar);

        mCurrentVersionView = (TextView) view.findViewById(R.id.tv_info_cur_version);
        mLatestVersionView = (TextView) view.findViewById(R.id.tv_info_latest_version);
        mPackageSizeView = (TextView) view.findViewById(R.id.tv_info_size);
        upgradeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // getData runs only after every view is bound, because its callbacks write into these
        // views.
        getData();
    }

    /**
     * Both version fields start from the device-reported version; the latest-version field is
     * overwritten with the server's version once getFirmwarePackage returns package data.
     */
    public void updateView() {
        if (mDeviceVersion != null) {
            mCurrentVersionView.setText(mDeviceVersion);
        } else {
            mCurrentVersionView.setText(mLocalFirmwareVersion);
        }
        mLatestVersionView.setText(mLocalFirmwareVersion);

    }
}
