/*
 * Device information screen that loads the product type, device id, name and firmware version for
 * one device address and renders them through updateView. onViewCreated binds the views and calls
 * onRefresh, which calls getData to pick the HTTP or the newer protocol; the same path runs on
 * every pull-to-refresh. Callbacks write the mDevice fields and then re-render, the newer protocol
 * through the handler and updateRunable created in onCreate. Tapping items opens the input-mode
 * screen, opens the firmware screen with the known version, or shows a rename dialog that sends
 * the new name over the matching protocol.
 */
package sona.device.ui.sys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arn.utils.UIHelper;
import arn.widgets.DialogBase;

import com.quavitia.custom.CustomConfig;
import com.quavitia.deviceapi.entity.DeviceSys;
import com.quavitia.deviceapi.entity.FirmwareVersion;
import com.quavitia.deviceapi.request.SysTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.DeviceInfo;
import com.quavitia.splay.entity.DeviceName;
import com.quavitia.splay.manager.SPlayDeviceManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import sona.device.R;

/**
 * 设备信息界面
 */

public class SysInfo extends BaseFragmentForSona implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys shared by getBundle and onCreate.
     */
    private static final String KEY_IP = "key_ip";
    private static final String KEY_DEVICE_ID = "key_deviceid";
    private SwipeRefreshLayout mSwipeRefreshLayoutView;

    private TextView mProductView;
    private TextView mFmversionView;
    private TextView mDeviceidView;
    private TextView mDevicenameView;
    private TextView mIpView;
    private View mItemDeviceName;
    private View mItemFmversion;
    private RelativeLayout mInputmodesView;
    //local
    private String mDeviceIp = "";
    /**
     * Fields rendered by updateView; they start empty so rendering before any response shows blank
     * text, and onCreate replaces the ip and id with the launch arguments.
     */
    private String mDeviceId = "";
    private String mDeviceName = "";
    private String mDeviceVersion = "";
    private String mDeviceType = "";


    /**
     * Both are created in onCreate; the new-protocol callbacks post through the handler, and
     * updateRunable stops the refresh indicator before re-rendering.
     */
    private Handler handler;
    private Runnable updateRunable;




    private static Bundle getBundle(String ip, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString(SysInfo.KEY_IP, ip);
        bundle.putString(KEY_DEVICE_ID, deviceId);
        return bundle;
    }

    /**
     * Chooses the request path by ProtocolVersion.isHttpDevice(); the rename action in onClick
     * makes the same choice.
     */
    private void getData() {
        if (ProtocolVersion.isHttpDevice()) {
            getDataByOldProtocol();
        } else {
            getDataByNewProtocol();
        }
    }

    private void getDataByNewProtocol() {

        SPlayDeviceManager.instance().getDeviceInfo(mDeviceIp, new CCallBack<DeviceInfo>() {
            @Override
            public void onFailure(int i, String s) {
                logger.d("onFailure() called with: errorCode = [" + i + "], errorMsg = [" + s + "]");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayoutView.setRefreshing(false);
                        UIHelper.toast(getActivity() , "获取信息失败");
                    }
                });
            }

            @Override
            public void onFinish(DeviceInfo deviceInfo) {
                // Fields are copied only when args are present; otherwise the previous values
                // stay, and updateRunable is still posted so the refresh indicator stops.
                if (deviceInfo != null && deviceInfo.getArgs() != null) {
                    mDeviceId = deviceInfo.getArgs().getUuid();
                    mDeviceName = deviceInfo.getArgs().getName();
                    mDeviceType = deviceInfo.getArgs().getType();
                    if (deviceInfo.getArgs().getFirmware() != null) {
                        mDeviceVersion = deviceInfo.getArgs().getFirmware().getAppVersion();
                        // Cuts the version after its first "g", e.g. "2.0.1g-r5" becomes "2.0.1g".
                        // This trimmed value is also what onClick passes to Firmware as the
                        // current version.
                        String[] splits = mDeviceVersion.split("g");
                        mDeviceVersion = splits[0] + "g";
                    }
                }
                handler.post(updateRunable);
            }
        });


    }

    private void getDataByOldProtocol() {
        // Two independent requests start at once: system info fills id, name and type, and
        // firmware fills the version. Each calls updateView on success, so the screen is complete
        // once both have answered, in either order.
        SysTask.getSysInfo(mDeviceIp, new CCallBack<DeviceSys>() {
            @Override
            public void onFailure(int code, String msg) {
                UIHelper.toast(getActivity() , "获取信息失败");
                mSwipeRefreshLayoutView.setRefreshing(false);
            }

            @Override
            public void onFinish(DeviceSys deviceSys) {
                // Only this system-info callback stops the refresh indicator; the firmware request
                // below never touches it.
                mSwipeRefreshLayoutView.setRefreshing(false);
                if (deviceSys == null) {
                    UIHelper.toast(getActivity() , "获取信息失败");
                    return;
                }
                logger.d("onFinish() called with: deviceSys = [" + deviceSys + "]");
                mDeviceId = deviceSys.getDeviceid();
                mDeviceName = deviceSys.getDevicename();
                mDeviceType = deviceSys.getProduct();
                updateView();

            }
        });
        SysTask.getFirmware(mDeviceIp, new CCallBack<FirmwareVersion>() {
            @Override
            public void onFailure(int code, String msg) {
                // The error text lives only in the view while mDeviceVersion keeps its prior
                // value, so a later updateView from the system-info callback replaces this message
                // with that value.
                UIHelper.setText(mFmversionView , "failed, please try again");
            }

            @Override
            public void onFinish(FirmwareVersion deviceFirmware) {
                if (deviceFirmware != null) {
                    mDeviceVersion = deviceFirmware.getFmversion();
                    updateView();
                } else {
                    UIHelper.setText(mFmversionView ,  "failed, please try again");
                }
            }
        });
    }


    /**
     * Starts the screen for a result with request code 100 inside ComFragActivity, using the same
     * title container layout as Firmware.
     */
    public static void startMe(Context context, String ip , String deviceId) {
        ComFragActivity.startMeForResult(context ,
                SysInfo.class.getName(),
                R.layout.sona_frg_container_with_title,
                getBundle(ip , deviceId) , 100);
    }

    public void initView(View view) {
        initTitle(getString(R.string.device_info));
        mSwipeRefreshLayoutView = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayoutView.setOnRefreshListener(this);
        mSwipeRefreshLayoutView.setColorSchemeColors(CustomConfig.getThemeColor(getActivity()));
        mProductView = (TextView) view.findViewById(R.id.tv_info_product);
        mFmversionView = (TextView) view.findViewById(R.id.tv_info_fmversion);
        mDeviceidView = (TextView) view.findViewById(R.id.tv_info_deviceid);
        mDevicenameView = (TextView) view.findViewById(R.id.tv_info_devicename);
        mIpView = (TextView) view.findViewById(R.id.tv_info_ip);
        mItemDeviceName = view.findViewById(R.id.item_devicename);
        mItemFmversion = view.findViewById(R.id.item_fmversion);
        mInputmodesView = (RelativeLayout) view.findViewById(R.id.rl_inputmodes);
        mItemDeviceName.setOnClickListener(this);
        mItemFmversion.setOnClickListener(this);
        mInputmodesView.setOnClickListener(this);
        // The ip is shown straight from the launch arguments because neither protocol path writes
        // it.
        UIHelper.setText(mIpView ,mDeviceIp);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each item is matched by the id of its bound view, so initView must have run before any
        // click arrives.
        if (v.getId() == mInputmodesView.getId()) {
            DeviceInputmodes.startMe(getActivity() , mDeviceIp , mDeviceId);
        } else if (v.getId() == mItemFmversion.getId()) {
            // Passes mDeviceVersion, which Firmware shows as the current version in place of the
            // one it reads itself.
            Firmware.startMe(getActivity() , mDeviceIp , mDeviceId , mDeviceVersion);
        } else if (v.getId() == mItemDeviceName.getId()) {
            final DialogBase.EditDialog editDialog = DialogBase.createEditDialog(getActivity() ,
                    getString(R.string.rename) , "" , mDeviceName);
            editDialog.setOnConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String deviceName = editDialog.getInput();
                    // Empty input or an unchanged name returns early without dismissing, so the
                    // dialog stays open for another try.
                    if (deviceName.isEmpty()) {
                        return;
                    }
                    if (mDeviceName != null && deviceName.equals(mDeviceName)) {
                        return;
                    }
                    // This callback serves only the HTTP path; the newer protocol supplies its own
                    // with the same outcome. Both check getActivity and then switch to the UI
                    // thread, and mDeviceName changes only after the device confirms, so a failed
                    // rename keeps the old name for the next comparison.
                    CCallBack callBack = new CCallBack<String>() {
                        @Override
                        public void onFailure(int i, String s) {
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editDialog.dismiss();
                                    UIHelper.toast(activity , "重命名失败");
                                }
                            });
                        }

                        @Override
                        public void onFinish(String name) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editDialog.dismiss();
                                    mDevicenameView.setText(deviceName);
                                    mDeviceName = deviceName;
                                }
                            });
                        }
                    };
                    if (ProtocolVersion.isHttpDevice()) {
                        SysTask.renameDevice(mDeviceIp, deviceName, callBack);
                    } else {
                        SPlayDeviceManager.instance().setDeviceName(mDeviceIp,
                                deviceName, new CCallBack<DeviceName>() {
                                    @Override
                                    public void onFailure(int i, String s) {
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                UIHelper.toast(activity, "重命名失败");
                                                editDialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish(DeviceName name) {
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                editDialog.dismiss();
                                                mDevicenameView.setText(deviceName);
                                                mDeviceName = deviceName;
                                            }
                                        });

                                    }
                                });
                    }
                }
            });
            editDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from getBundle overwrite the empty defaults; either becomes null if its key
        // was not put.
        mDeviceIp = getArguments().getString(KEY_IP);
        mDeviceId = getArguments().getString(KEY_DEVICE_ID);
        // The Handler is created here, on the thread running onCreate, so runnables posted from
        // callbacks execute on that thread.
        handler = new Handler();
        updateRunable = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayoutView.setRefreshing(false);
                updateView();
            }
        };
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_device_sys, container, false);
    }

    @Override
    public void onRefresh() {
        getData();
        // setRefreshing(true) is posted to the view's queue so the indicator also appears when
        // onRefresh is called from code in onViewCreated, not only after a swipe gesture.
        mSwipeRefreshLayoutView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayoutView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Loads data once on entry, through the same path as a manual refresh.
        onRefresh();
    }


    public void updateView() {

        // Renders whatever the fields currently hold, so the two old-protocol callbacks calling it
        // in either order end with the same screen.
        UIHelper.setText(mProductView , mDeviceType);
        UIHelper.setText(mDeviceidView ,mDeviceId);
        UIHelper.setText(mDevicenameView , mDeviceName);
        UIHelper.setText(mFmversionView , mDeviceVersion);
    }
}
