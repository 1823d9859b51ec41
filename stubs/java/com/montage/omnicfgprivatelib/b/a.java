package com.montage.omnicfgprivatelib.b;

import com.montage.omnicfgprivatelib.d.b;

import java.util.ArrayList;

/**
 * Stand-in for the listener interface of the Wi-Fi provisioning SDK com.montage.omnicfgprivatelib
 * (obfuscated, served by no registry): the callbacks DeviceOmniCfgNetwork implements.
 */
public interface a {
    void onGetProbeInfoFailed();

    void onGetProbeInfoSuccess(ArrayList<b> list);

    void onAuthDevicePassSuccess();

    void onAuthDevicePassFailed(boolean paramBoolean);

    void onConfigAllDevicesFailed();

    void onConfigAllDevicesSuccess();

    void onConfigDeviceSuccess(b device);

    void onGetDeviceAddressFailed();

    void onGetDeviceAddressSuccess(String address);

    void onGetDeviceStatusFailed();

    void onGetDeviceStatusSuccess(String value);

    void onSetChangePassSuccess();

    void onSetDevicePassSuccess();

    void onApplyWifiConfigFailed();

    void onApplyWifiConfigSuccess();

    void onUpdateProbeInfo(ArrayList<b> list);

    void onChangeDevicePassFailed();

    void onChangeDevicePassSuccess();

    void onShowApplyFailMessage(int paramInt, String paramString);

    void onSetNonceSuccess(int nonce, boolean encrypt);

    void onSetWifiInfoSuccess();
}
