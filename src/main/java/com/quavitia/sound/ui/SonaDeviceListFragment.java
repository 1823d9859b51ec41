/*
 * Lists the speakers found on the network and lets the user pick one to control or rename. Another
 * component calls playerAlive, which sends a local broadcast; the receiver registered in
 * onViewCreated copies AliveService.mPlayers into this fragment's list and refreshes the adapter.
 * Tapping a device marks it as the one in control, stores its address for the rest of the app and
 * opens the playback page. A long press opens a dialog that renames the device on the speaker,
 * then locally.
 */
package com.quavitia.sound.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.quavitia.deviceapi.request.SysTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.dlna.tools.DlnaTools;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.entity.Player;
import com.quavitia.sound.service.AliveService;
import com.quavitia.sound.service.PlayService;
import com.quavitia.sound.utils.Global;

import java.util.Vector;

/**
 * 功能设备选择 Fragment:展示所有的sona设备列表
 *
 */
public class SonaDeviceListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SonaMainActivity.BroadcastManager{

    /**
     * Cache handed out by getInstance; unlike the control fragment, nothing here clears it.
     */
    private static SonaDeviceListFragment deviceListFragment = null;

    private static final String ACTION_PLAYER = "sona.device.ACTION_PLAYER";

    /**
     * Static copy of the device list that the adapter draws. It is refilled from AliveService on
     * each broadcast, so it shows changes only after playerAlive.
     */
    private static Vector<Player> mPlayers = new Vector<Player>();

    private ListView sonaListView;

    private LocalBroadcastManager mLocalBroadcastManager;

    private DeviceAdater mDeviceAdapter;

    public static Fragment getInstance(){
        if(deviceListFragment == null){
            deviceListFragment = new SonaDeviceListFragment();
        }

        return deviceListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sona_fragment_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((SonaMainActivity)getActivity()).setActivityFragment(this);

        sonaListView = (ListView) getActivity().findViewById(R.id.sona_device_list);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

        // Registered here and unregistered in onDestroyView, so the list only listens while the
        // view exists.
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter(ACTION_PLAYER));

        AliveService.playClear();
        PlayService.playClear();

        // 清空设备列表
        mPlayers = new Vector<Player>();

        mDeviceAdapter = new DeviceAdater();

        sonaListView.setAdapter(mDeviceAdapter);

        sonaListView.setOnItemClickListener(this);
        sonaListView.setOnItemLongClickListener(this);

    }

    @Override
    public void broadcastMSG() {

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mPlayers.clear();

            mPlayers.addAll(AliveService.mPlayers);

            //更新数据
            if (mDeviceAdapter != null) {
                mDeviceAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * 发送广播，通知更新设备列表
     */
    public static void playerAlive(Context context) {
        // Static and needs only a Context, so it can be called while no list fragment is showing;
        // the broadcast reaches only receivers in this app.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent msg = new Intent(ACTION_PLAYER);
        broadcastManager.sendBroadcast(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 取消已选设备
        for(Player player : mPlayers){
            // Only one device stays in controlled mode: all are cleared before the tapped one is
            // set.
            player.inControlledMode = false;
        }

        Player player = mPlayers.get(position);
        // 选中当前设备,
        player.inControlledMode = true;
        // The address is stored in both Global and PoxyService, which the control page's commands
        // read.
        Global.setmDeviceIp(player.ip);
        PoxyService.setDeviceIp(getContext(), mPlayers.get(position).ip);
        // the speaker is also the DLNA renderer that local music is pushed to
        DlnaTools.getInstance().setUuidDmr(player.deviceId);
        SonaMainActivity.mPlayer = player;

        // The data is updated before the switch, so the playback page opens with the new device's
        // lists.
        SonaMainActivity.updateSonaDataList();     // 根据选中的设备，更新列表数据
        mDeviceAdapter.notifyDataSetChanged();

        // 切换播放页面
        ((SonaMainActivity)getActivity()).replaceFunctionFragment();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Captured now, so the rename applies to this device even if the list is refilled while
        // the dialog is open.
        final Player player = mPlayers.get(position);

        AlertDialog.Builder mDialog = new AlertDialog.Builder(getContext());
        mDialog.setTitle("重命名");

        final EditText editView = new EditText(getContext());

        mDialog.setView(editView);
        mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renameDevice(player, editView);
                dialog.dismiss();
            }
        });
        mDialog.setNegativeButton("取消", null);
        mDialog.show();

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * 重命名音响
     */
    private void renameDevice(final Player player, final EditText edittView){
        // Also makes this player the device PoxyService points at, even if another device was in
        // control.
        PoxyService.setDeviceIp(getContext(), player.ip);
        SysTask.renameDevice(player.ip, edittView.getText().toString(), new CCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.w(SonaDeviceListFragment.class.getSimpleName(), errorMessage);
            }

            @Override
            public void onFinish(Object arg) {
                // The name is changed locally only after the device accepts it. player is the
                // device captured at long-press time.
                player.name = edittView.getText().toString();

                mDeviceAdapter.notifyDataSetChanged();
            }
        });

    }

    private class DeviceAdater extends BaseAdapter {


        @Override
        public int getCount() {

            // Guards against a null list, though onViewCreated always assigns one.
            return mPlayers == null ? 0 : mPlayers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused and only its texts are reset.
                view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.sona_device_item, null);
            }

            TextView name = (TextView) view.findViewById(R.id.sona_device_item_name);
            TextView ip = (TextView) view.findViewById(R.id.sona_device_item_ip);

            name.setText(mPlayers.get(position).getReadableName());
            ip.setText(mPlayers.get(position).ip);

            return view;
        }
    }

    @Override
    public void onDestroyView() {
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        if (mDeviceAdapter != null && sonaListView != null) {
            // Re-attaching the adapter redraws the list from mPlayers when the fragment returns.
            sonaListView.setAdapter(mDeviceAdapter);
            mDeviceAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

}
