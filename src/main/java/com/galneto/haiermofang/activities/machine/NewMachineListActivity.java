/*
 * Shows the user's saved purifier machines, keeps their online states current from socket
 * messages, and opens the matching control screen when one is tapped. On the first resume it loads
 * the locally stored list, then replaces it with the server list fetched on a background thread
 * and posted back through pollHandler. While auto-connect is on, pollHandler checks once a second
 * whether the last operated machine is online and opens it. Socket close or error events go
 * through scheduleRestart, which reconnects after two seconds. Edit mode, entered by the edit
 * button or a long press, turns item taps into a rename/delete menu.
 */
package com.galneto.haiermofang.activities.machine;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.MainActivity;
import com.galneto.haiermofang.activities.MenuActivity;
import com.galneto.haiermofang.activities.connect.SRadarActivity;
import com.galneto.haiermofang.activities.epi340.EPI340MainActivity;
import com.galneto.haiermofang.activities.epi340.KJ340MainActivity;
import com.galneto.haiermofang.app.AppSession;
import com.galneto.haiermofang.config.DeleteMachineService;
import com.galneto.haiermofang.config.MachineListService;
import com.galneto.haiermofang.dialog.CommonDialog;
import com.galneto.haiermofang.dialog.LoadingDialog2;
import com.galneto.haiermofang.dialog.PopupItem;
import com.galneto.haiermofang.dialog.PopupListDialog;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.util.CommonUtils;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.MachineListUtils;
import com.galneto.haiermofang.util.MachineNameComparator;
import com.galneto.haiermofang.util.MachineUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.galneto.haiermofang.view.VersionFailurePopup;
import com.pelmelio.tools.LKLog;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the activity's shared state: the machines list is the adapter's data, is replaced
 * wholesale by the server fetch, and is mutated in place by state updates, renames and deletes, so
 * every change is followed by notifyDataSetChanged.
 */
public class NewMachineListActivity extends BaseActivity {
    private Context context;
    private ListView listView;
    /**
     * The saved operation machine read in startAutoConnect; pollHandler and removeMachineAt
     * compare against its 16-character ID.
     */
    private Machine connectedMachine;
    private Button leftButton;
    private Button rightButton;
    private ImageView versionUpView;
    private VersionFailurePopup dropDownMenu;
    private Button addButton;
    private Button editButton;
    private LayoutInflater inflater;
    private MachineListAdapter adapter;
    private boolean editMode;
    private List<Machine> machines;
    /**
     * Position of the item whose icon was last tapped, read back by applyMachineUpdate when
     * request 4 returns.
     */
    private int selectedIndex;
    private MainApplication app;
    /**
     * Checked before reconnecting on CLOSE_ACTION; this class only ever sets it to false, in
     * onResume.
     */
    private boolean stopped;
    /**
     * When true, onResume skips reloading and refetching the list. onPause always sets it, so a
     * reload happens only on the first resume after creation or after request 3 returns result
     * 1000, which clears it.
     */
    private boolean returningFromMachine;
    private boolean networkEnabled;//是否有网络
    /**
     * Time of the last back press that showed the exit toast; exitApp measures the two-second
     * window from it.
     */
    private long lastBackPressTime = 0;
    /**
     * Gate for the pollHandler loop; clearing it makes the next queued poll stop instead of
     * rescheduling.
     */
    private boolean autoConnecting = false;

    /**
     * Starts the location helper; messages are sent with a one-second delay once location
     * permission is known to be granted.
     */
    private Handler permissionHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            app.appHelper.start();
        }
    };
    /**
     * While true, the poll loop never opens a machine even when it is online. It comes from the
     * "version" intent extra and is cleared only when the add-machine screen returns result 1000.
     */
    private boolean checkVersion = true;
    /**
     * Time of the first poll that found the target machine not online; zero means the timeout
     * window has not started.
     */
    long connectStartTime = 0;
    /**
     * Runs one auto-connect poll. It finds the machine whose 16-character ID equals
     * connectedMachine's, and if several match, the last one wins. A state of "111" opens it,
     * unless checkVersion is set, in which case nothing more is queued and polling ends. Any other
     * state re-polls every second until ten whole seconds have passed since connectStartTime. For
     * example, 9,999 ms divides to 9 and polling continues, while 10,000 ms divides to 10 and
     * polling stops.
     */
    Handler pollHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (!autoConnecting) {
                stopAutoConnect();
            } else {
                // An empty or unloaded list means there is nothing to connect to, so polling stops
                // with a prompt to pick a machine.
                if (machines == null || machines.size() == 0) {
                    stopAutoConnect();
                    CommonUtils.showToast(context, getResources().getString(R.string.please_select_machine));
                } else {
                    Machine theMachine = null;
                    for (Machine m : machines) {
                        if (m.getMachineID16().equals(connectedMachine.getMachineID16())) {
                            theMachine = m;
                        }
                    }
                    if (theMachine != null) {
                        if (theMachine.getMachineState() != null && "111".equals(theMachine.getMachineState())) {
                            if (!autoConnecting) {
                                stopAutoConnect();
                            } else {
                                if (!checkVersion) {
                                    openMachine(theMachine);
                                }
                            }
                        } else {
                            if (connectStartTime == 0) {
                                connectStartTime = System.currentTimeMillis();
                            }
                            LKLog.i("花费时间 ==> " + (((System.currentTimeMillis() - connectStartTime) / 1000)));
                            if (((System.currentTimeMillis() - connectStartTime) / 1000) >= 10) {
                                stopAutoConnect();
                            } else {
                                pollHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    } else {
                        // The saved machine is no longer in the list, so the stored operation
                        // machine is cleared and the poll is not retried.
                        stopAutoConnect();
                        CommonUtils.showToast(context, getResources().getString(R.string.please_select_machine));
                        MachineUtils.clearOperationMachine(context);
                    }
                }
            }
        };
    };

    /**
     * The title bar's left button works like the back key and exits on a second press within two
     * seconds.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitApp();
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMenu();
        }
    };

    /**
     * Opens the add-machine screen as request 3; onActivityResult uses its result 1000 to force a
     * list reload on resume.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Intent intent = new Intent();
            intent.setClass(context, SRadarActivity.class);
            startActivityForResult(intent, 3);
        }
    };

    /**
     * The hint toast appears only when entering edit mode, because editMode is read before
     * toggleEditMode flips it.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!editMode) {
                CommonUtils.showToast(context, getResources().getString(R.string.machine_list_edit_toast));
            }
            toggleEditMode(v);
        }

    };

    /**
     * Runs after the server confirms a delete. If the deleted machine is the saved operation
     * machine, that record is cleared first so auto-connect will not look for it. The list then
     * falls back to the empty view when it becomes empty.
     */
    private void removeMachineAt(int index) {
        if ((connectedMachine != null) && connectedMachine.getMachineID16().equals(machines.get(index).getMachineID16())) {
            MachineUtils.clearOperationMachine(context);
        }
        removeMachine(machines.get(index));
        adapter.notifyDataSetChanged();
        if (machines.size() == 0) {
            showNoData(getResources().getString(R.string.please_add));
            CommonUtils.showToast(context, getResources().getString(R.string.new_purifier));
        }
        exitEditMode();
    }

    /**
     * Flips edit mode only when there is at least one machine, and relabels the button that was
     * passed in. On an empty list it only shows a toast and the mode stays as it was.
     */
    private void toggleEditMode(View v) {
        Button editButton = (Button) v;
        if (machines != null && machines.size() != 0) {
            editMode = !editMode;
            adapter.notifyDataSetChanged();
            if (editMode) {
                editButton.setText(getResources().getString(R.string.back));
            } else {
                editButton.setText(getResources().getString(R.string.edit));
            }
        } else {
            CommonUtils.showToast(context, getResources().getString(R.string.no_machine_can_edit));
        }
    }

    /**
     * Builds list rows from the activity's machines list, reading it live, so it always reflects
     * the latest assignment to that field.
     */
    class MachineListAdapter extends BaseAdapter {
        /**
         * Drives the checkbox selection drawn in normal mode. A long press clears it and a tap in
         * edit mode sets it; exitEditMode resets it to false.
         */
        boolean checked;

        @Override
        public int getCount() {
            return machines != null ? machines.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return machines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row is reused only when its tag holds this same position. Otherwise a fresh
         * row is inflated and tagged, so a row is never reused for a different position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view != null && Integer.parseInt(view.getTag().toString()) == position) {
                refreshItem(view, position);
            } else {
                view = createItemView(position);
                view.setTag(position);
            }
            return view;
        }

        private View createItemView(final int position) {
            View view = inflater.inflate(R.layout.list_view_machine_item, null);
            bindItem(view, position);
            return view;
        }

        private void refreshItem(View view, final int position) {
            bindItem(view, position);
        }

        /**
         * Stops a running frame animation left on the status image before swapping in the static
         * icon for the current state.
         */
        private void setStatusIcon(ImageView statusImg, int normalId) {
            Drawable d = statusImg.getDrawable();
            if (d != null && d instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) statusImg.getDrawable();
                if (anim.isRunning()) {
                    anim.stop();
                }
            }
            statusImg.setImageResource(normalId);
        }


        /**
         * Fills one row and attaches its listeners. Each listener captures this position and
         * machine, so rows must be rebound after the list changes, which the adapter's notify
         * calls do.
         */
        private void bindItem(View view, final int position) {
            final RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            TextView nameText = (TextView) view.findViewById(R.id.name_text_view);
            TextView modelText = (TextView) view.findViewById(R.id.model_text_view);
            ImageView iconImg = (ImageView) view.findViewById(R.id.icon_image_view);
            ImageView statusImg = (ImageView) view.findViewById(R.id.status_image_view);
            final Button checkbox = (Button) view.findViewById(R.id.checkbox);
            final Machine machine = machines.get(position);

            nameText.setText(MachineUtils.localizeRoomName(context, machine.getName()));
            String machineID = machine.getMachineID16();
            // Only a full 16-character ID shows a model label, made of its first 12 characters in
            // upper case; for example "abcdef123456wxyz" becomes "ABCDEF123456". Any other length
            // or a null ID leaves the label blank.
            if (machineID != null && machineID.length() == 16) {
                modelText.setText(machineID.substring(0, 12).toUpperCase());
            } else {
                modelText.setText("");
            }

            iconImg.setBackgroundDrawable(null);
            iconImg.setBackgroundResource(MachineUtils.getIconResId(machine.getIconName()));
            iconImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击图标更换图标和名称，结果在onActivityResult的请求4中处理
                    selectedIndex = position;
                    startActivityForResult(new Intent(context, ChangeIconActivity.class).putExtra("machine", machine), 4);
                }
            });
            // Status icons are updated only outside edit mode, so a row in edit mode keeps
            // whatever status image it showed before.
            if (editMode) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setSelected(checked);
                checkbox.setVisibility(View.GONE);
                // The state strings map to icons: "111" online, "000" offline, "222" updating,
                // "333" update failed, and anything else falls back to the offline icon.
                if ("111".equals(machine.getMachineState())) {
                    setStatusIcon(statusImg, R.drawable.device_list_online_icon);
                } else if ("000".equals(machine.getMachineState())) {
                    setStatusIcon(statusImg, R.drawable.device_list_offline_icon);
                } else if ("222".equals(machine.getMachineState())) {
                    setStatusIcon(statusImg, R.drawable.update_ing);
                } else if ("333".equals(machine.getMachineState())) {
                    setStatusIcon(statusImg, R.drawable.update_failure);
                } else {
                    setStatusIcon(statusImg, R.drawable.device_list_offline_icon);
                }
            }

            // The row layout carries its own checkbox as its tag, so the long-press handler can
            // reach it without another lookup.
            itemLayout.setTag(checkbox);
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the mode through the activity's edit button, so a long
                    // press while already editing leaves edit mode and shows no menu.
                    toggleEditMode(editButton);
                    if (editMode) {
                        Button checkbox = (Button) itemLayout.getTag();
                        checked = false;
                        checkbox.setSelected(true);
                        showMachineMenu(position);
                    }
                    return true;
                }
            });
            // Returning false leaves the touch unconsumed, so the click and long-click listeners
            // still fire.
            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap opens the rename/delete menu for this row instead of
                    // opening the machine.
                    if (editMode) {
                        checked = true;
                        checkbox.setSelected(true);
                        showMachineMenu(position);
                    } else {
                        // Without a socket connection, states may be stale, so a tap only
                        // schedules a reconnect and does nothing else.
                        if (!SocketManager.getDefault().isConnected()) {
                            scheduleRestart();
                        } else {
                            if ("111".equals(machine.getMachineState())) {
                                openMachine(machine);
                            } else if ("000".equals(machine.getMachineState())) {
                                CommonUtils.showToast(context, "净化器处于离线状态，请稍后再试!");
                            } else if ("222".equals(machine.getMachineState())) {
                                CommonUtils.showToast(context, "净化器正在升级中,请稍候!");
                            } else if ("333".equals(machine.getMachineState())) {
                                // An update-failed machine shows a popup under the title bar's
                                // right button, and the popup's own button closes it.
                                dropDownMenu = new VersionFailurePopup(context, new View.OnClickListener() {
                                    @Override
                                     public void onClick(View v) {
                                        dropDownMenu.dismiss();
                                    }
                                });
                                dropDownMenu.showAsDropDown(rightButton, 0, -150);
                            } else {
                                CommonUtils.showToast(context, "未知错误!");
                            }
                        }
                    }
                }
            });
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    };
    PopupListDialog actionDialog = null;
    /**
     * Only message 123 reconnects the server socket; the delayed 124 sent in onCreate matches no
     * case and does nothing.
     */
    Handler errorHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 123:
                    LKLog.e("main ERROR_ACTION 重新连接server socket..");
                    SocketManager.getDefault().connectToServer();
                    break;
            }
        };
    };

    /**
     * The menu holds three items: rename, delete and back. Any dismissal leaves edit mode, so the
     * list returns to normal however the menu closes.
     */
    private void showMachineMenu(final int index) {
        final PopupItem[] menuItems = { new PopupItem(R.string.rename, R.layout.dialog_list_top),
                new PopupItem(R.string.delete, R.layout.dialog_list_bottom), new PopupItem(R.string.back, R.layout.dialog_list_cancel) };
        actionDialog = new PopupListDialog(context, Arrays.asList(menuItems));
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (editMode) {
                    exitEditMode();
                }
            }
        });
        actionDialog.setListener(new PopupListDialog.ItemClickListener() {
            @Override
            public void onItemClick(PopupItem item) {
                switch (item.getTextResId()) {
                    case R.string.rename:
                        // The EditText only places the cursor at the end of the current name; the
                        // input dialog receives its text as a plain string.
                        final EditText editText = new EditText(context);
                        editText.setText(machines.get(index).getName());
                        Editable etext = editText.getText();
                        if (etext instanceof Spannable) {
                            Spannable spanText = (Spannable) etext;
                            Selection.setSelection(spanText, etext.length());
                        }
                        CommonDialog inputDialog = new CommonDialog(context);
                        inputDialog.showInputDialog(context, getResources().getString(R.string.rename), editText.getText().toString(), new CommonDialog.InputCallback() {

                            @Override
                            public void onInput(String newName) {
                                renameMachine(index, newName);
                                exitEditMode();
                            }

                            @Override
                            public void onCancel() {
                                exitEditMode();
                            }
                        });
                        inputDialog.show();
                        break;
                    case R.string.back:
                        exitEditMode();
                        break;
                    case R.string.delete:
                        // The delete request runs on its own thread, and the row is removed
                        // locally only after the server reports success. On error the list is left
                        // unchanged and a toast is shown.
                        final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                        loadingDialog.showLoading("正在删除机器...");
                        InterfaceBase apiService = new DeleteMachineService(NewMachineListActivity.this.context, app.getAppId(), machines.get(index).getMachineID16(),
                                new InterfaceBase.OnServiceListener() {
                                    @Override
                                    public void onSuccess(InterfaceBase apiService, String result) {
                                        loadingDialog.dismissDialog();
                                        removeMachineAt(index);
                                    }

                                    @Override
                                    public void onError(int statusCode, String error) {
                                        loadingDialog.dismissDialog();
                                        CommonUtils.showToast(context, "删除失败");
                                    }
                                });
                        Thread thread = new Thread((Runnable) apiService);
                        thread.start();
                        break;
                }
            }
        });
        actionDialog.show();
    }

    /**
     * Renames in memory, persists the machine, and redraws. The index comes from the menu, so it
     * must still point at the same machine in the list.
     */
    public void renameMachine(int index, String newName) {
        Machine machine = machines.get(index);
        machine.setName(newName);
        MachineUtils.saveOrUpdateMachine(context, machine);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets both the mode and the adapter's checked flag before redrawing, so no row stays
     * selected after leaving edit mode.
     */
    private void exitEditMode() {
        editMode = false;
        adapter.setChecked(false);
        adapter.notifyDataSetChanged();
        if (editMode) {
            editButton.setText(getResources().getString(R.string.back));
        } else {
            editButton.setText(getResources().getString(R.string.edit));
        }
    }

    /**
     * Matches the first 12 characters of the reported serial against each machine's 12-character
     * ID, so machineID must have at least 12 characters. A "444" state is stored as online ("111")
     * and also clears app.enabled, which turns off the "311" reply in onActionResult.
     */
    private void updateMachineState(String machineID, String machineState) {
        if (machines == null) {
            return;
        }
        if (machines.size() == 0) {
            return;
        }
        for (Machine machine : machines) {
            if (machine.getMachineID12().equals(machineID.substring(0, 12))) {
                machine.setMachineState(machineState);
                if("444".equals(machineState)){
                    machine.setMachineState("111");
                    app.enabled=false;
                }
                // Only the first machine with a matching ID is updated.
                break;
            }
        }
    }

    /**
     * The first press shows a toast and starts a two-second window, and a second press inside it
     * ends the session and kills the process. For example, presses at 0 ms and 1,500 ms exit,
     * while presses at 0 ms and 2,500 ms just show the toast again. Both paths also stop
     * auto-connect and set checkVersion again.
     */
    private void exitApp() {
        checkVersion = true;
        autoConnecting = false;
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CommonUtils.showToast(context, getResources().getString(R.string.exit_app_text));
            lastBackPressTime = System.currentTimeMillis();

        } else {
            AppSession.getInstance().exit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Must run after setContentView and before bindListeners, which uses these buttons.
     */
    private void bindViews() {
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(R.string.title_machine_list);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        versionUpView = (ImageView) findViewById(R.id.version_up_view);
        addButton = (Button) findViewById(R.id.add_button);
        editButton = (Button) findViewById(R.id.edit_button);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(backListener);
        rightButton.setOnClickListener(menuClickListener);
        addButton.setOnClickListener(addClickListener);
        editButton.setOnClickListener(editClickListener);
    }

    private void showEmptyMessage(String message) {
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.not_data_layout);
        TextView tv = (TextView) findViewById(R.id.not_data_text_view);
        emptyView.setVisibility(View.VISIBLE);
        tv.setText(message);
    }

    /**
     * Removes the first machine with the same 12-character ID from memory and local storage. The
     * break is required because removing from the list and then continuing the for-each loop would
     * throw ConcurrentModificationException.
     */
    private void removeMachine(Machine machine) {
        if (machines == null) {
            return;
        }
        if (machines.size() == 0) {
            return;
        }

        for (Machine m : machines) {
            if (m.getMachineID12().equals(machine.getMachineID12())) {
                machines.remove(m);
                MachineUtils.deleteMachine2(context, m);
                break;
            }
        }
    }

    /**
     * Loads the stored list and sorts it by name. If it is not empty, it shows the list and starts
     * auto-connect toward the saved machine. The application always receives the list afterwards,
     * even when it is null or empty.
     */
    private void loadLocalMachines() {
        machines = MachineUtils.getMachineList2(context);
        if (machines == null || machines.size() <= 0) {
            showNoData(getResources().getString(R.string.please_add));
            CommonUtils.showToast(context, getResources().getString(R.string.new_purifier));
        } else {
            Collections.sort(machines, new MachineNameComparator());
            listView.setAdapter(adapter);
            showMachineList();
            startAutoConnect();
            CommonUtils.showToast(context, getResources().getString(R.string.machine_list_can_edit_toast));
        }
        app.setMachines(machines);
    }

    /**
     * Fetches the server list on a background thread, and machineListListener handles the reply.
     * Without an app ID no request is made and the user is told to restart.
     */
    private void fetchMachinesFromServer() {
        String appId = app.getAppId();
        if (!MachineUtils.isEmpty(appId)) {
            InterfaceBase apiService = new MachineListService(context, appId,
                    machineListListener);
            Thread thread = new Thread((Runnable) apiService);
            thread.start();
        } else {
            CommonUtils.showToast(context, "获取应用ID失败！请退出程序再试一次！");
        }
    }

    /**
     * Handles the server list. Nothing is done on error, so the local list stays as it is.
     */
    private InterfaceBase.OnServiceListener machineListListener = new InterfaceBase.OnServiceListener() {

        @Override
        public void onSuccess(final InterfaceBase apiService, String result) {
            // The reply is posted to pollHandler, which was created on the main thread, so the
            // list and views are changed there rather than on the request thread.
            pollHandler.post(new Runnable() {

                @Override
                public void run() {
                    MachineListService mls = (MachineListService) apiService;
                    ArrayList<Machine> machineList = mls.getMachines();
                    if (machineList != null) {
                        List<Machine> newMachineList = MachineListUtils.normalizeMachines(machineList, context);
                        // 服务器列表更新现有的列表..id12相同，不会更新名称
                        for (Machine m : newMachineList) {
                            String id12 = m.getMachineID12();
                            for (Machine m2 : machines) {
                                String itemID12 = m2.getMachineID12();
                                if (m != null && m2 != null && id12 != null && id12.equals(itemID12)) {
                                    m.setName(m2.getName());
                                    m.setIconName(m2.getIconName());
                                }
                            }
                        }
                        // When the counts differ, all old local records are deleted before the new
                        // list is saved, so machines removed on the server do not remain stored
                        // locally.
                        if (machines != null && newMachineList != null && newMachineList.size() != machines.size()) {
                            MachineUtils.deleteMachines(context, machines);// 删除旧设备
                        }
                        Collections.sort(newMachineList, new MachineNameComparator());// 排序
                        machines = newMachineList;// 重新赋值为最新列表
                        app.setMachines(machines);
                        // 更新设备表
                        MachineUtils.saveOrUpdateMachines(context, machines);
                        // 刷新listView
                        refreshMachineList();
                    }
                }
            });
        }

        @Override
        public void onError(int statusCode, String error) {
        }
    };

    /**
     * A non-empty list turns on socket auto-connect and connects at once, so state reports start
     * arriving for the new list.
     */
    private void refreshMachineList() {
        if (machines.size() == 0) {
            showNoData(getResources().getString(R.string.please_add));
            CommonUtils.showToast(context, getResources().getString(R.string.new_purifier));
        } else {
            SocketManager.getDefault().setAutoConnect(true);
            showMachineList();
            listView.setAdapter(adapter);
            SocketManager.getDefault().connectToServer();
        }
    }

    /**
     * Handles each socket message in three passes. An "A321" segment addressed to the current
     * machine is answered with control code "311". Close and error events schedule a reconnect.
     * Finally, every 'S' record updates a machine state.
     */
    @Override
    public void onActionResult(byte actionId, String message) {
        LKLog.e("MachineListActivity", "onResult接收到数据==>" + message);
        if (app.enabled && CommonUtils.getInstance().matchesSegment(message, "A321")) {
            Machine mMachine = app.getMachine();
            // Characters 16 to 32 of the message must equal the current machine's 16-character ID,
            // and the length check keeps that substring in range.
            if (message != null && message.length() > 32
                    && mMachine != null && message.substring(16, 32).equals(mMachine.getMachineID16())) {
                byte[] sendBuffer = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), mMachine, "311");
                SocketManager.getDefault().sendBytes(sendBuffer);
            }
        }
        if ("CLOSE_ACTION".equals(message)) {
            if (!stopped) {
                LKLog.e("MachineListActivity", "CLOSE_ACTION");
                // With the screen off, no reconnect is scheduled; onResume schedules one later if
                // the socket is still down.
                if (!app.isScreenOff()) {
                    scheduleRestart();
                } else {
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }
        } else if ("ERROR_ACTION".equals(message)) {
            // An error triggers a reconnect only if the socket reports that it is not connected.
            if (!SocketManager.getDefault().isConnected()) {
                LKLog.e("MachineListActivity", "ERROR_ACTION");
                if (!app.isScreenOff()) {
                    scheduleRestart();
                } else {
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }
        }
        try {
            // Each record is parsed with the shared field layout, and only records of command type
            // 'S' carry a machine state. A parse failure is logged and skips the remaining records
            // of this message.
            String[] records = DigitImageUtils.splitRecords(message);
            if (records != null) {
                for (int i = 0; i < records.length; i++) {
                    BaseSocketData data = new BaseSocketData(records[i], ProtocolFieldMap.getFieldLayout());
                    if (data.getControlCMDType() == 'S') {
                        String machineState = data.getControlCMD();
                        updateMachineState(data.getApparatusSerial(), machineState);
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        } catch (ParseException e) {
            LKLog.e("MachineListActivity======>>" + e.getMessage());
        }
    }

    /**
     * Copies the new icon and name from the change-icon screen onto the machine at selectedIndex,
     * which the icon click set before starting request 4.
     */
    public void applyMachineUpdate(Machine updMachine) {
        Machine machine = machines.get(selectedIndex);
        machine.setIconName(updMachine.getIconName());
        machine.setName(updMachine.getName());
        MachineUtils.saveOrUpdateMachine(context, machine);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty message and hides the list, progress and restart layouts, so only one of the
     * four is visible at a time; showMachineList does the reverse.
     */
    public void showNoData(String hint) {
        showEmptyMessage(hint);
        hideListView();
        hideProgressView();
        hideRestartView();
    }

    public void showMachineList() {
        showListView();
        hideProgressView();
        hideRestartView();
        hideNoDataView();
    }

    private void showListView() {
        ListView view = (ListView) findViewById(R.id.list_view);
        view.setVisibility(ListView.VISIBLE);
    }

    private void hideListView() {
        ListView view = (ListView) findViewById(R.id.list_view);
        view.setVisibility(ListView.GONE);
    }

    private void hideProgressView() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(LinearLayout.GONE);
    }

    private void hideNoDataView() {
        LinearLayout view = (LinearLayout) findViewById(R.id.not_data_layout);
        view.setVisibility(LinearLayout.GONE);
    }

    private void hideRestartView() {
        LinearLayout view = (LinearLayout) findViewById(R.id.restart_layout);
        view.setVisibility(LinearLayout.GONE);
    }

    /**
     * Removing any pending 123 before queuing a new one collapses repeated calls within two
     * seconds into a single reconnect.
     */
    private void scheduleRestart() {
        errorHandler.removeMessages(123);
        errorHandler.sendEmptyMessageDelayed(123, 2000);
    }

    @Override
    public void onSocketResult(byte resultCode, String resultMsg) {
    }

    /**
     * Starts the one-second poll only when a saved operation machine exists, and resets the
     * ten-second timeout window first.
     */
    public void startAutoConnect() {
        connectedMachine = MachineUtils.getOperationMachine(context);
        if (connectedMachine != null) {
            autoConnecting = true;
            LKLog.e("开启自动连接");
            connectStartTime = 0;
            pollHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Refreshes the rows so status icons are redrawn once polling ends.
     */
    private void stopAutoConnect() {
        autoConnecting = false;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    protected void openMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("MENU_STATUS", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Chooses the control screen from the first four characters of the 12-character ID: "HA05" and
     * "HA06" get their own screens, and every other prefix uses MainActivity. Setting
     * returningFromMachine keeps onResume from reloading the list when the user comes back. The
     * machine is saved as the operation machine, which becomes the auto-connect target next time.
     */
    private void openMachine(Machine machine) {
        returningFromMachine = true;
        app.setMachine(machine);
        app.setDeviceAddress(machine.getMachineID16());
        String prefix = machine.getMachineID12().substring(0, 4);
        Intent intent = null;
        if (prefix.equals("HA05")) {
            intent = new Intent(context, KJ340MainActivity.class);
        } else if (prefix.equals("HA06")) {
            intent = new Intent(context, EPI340MainActivity.class);
        } else if (prefix.equals("HA01") || prefix.equals("HA02")) {
            intent = new Intent(context, MainActivity.class);
        }
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtra("machine", machine);
        startActivityForResult(intent, 1);

        // 打开主界面时，保存机器
        MachineUtils.saveOperationMachine(context, machine);
    }

    /**
     * Sets up views, the adapter and listeners before the update check and location start.
     * checkVersion defaults to false when the launching intent has no "version" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.machine_list_layout);
        app = (MainApplication) getApplication();
        context = this;
        inflater = LayoutInflater.from(context);
        adapter = new MachineListAdapter();
        bindViews();
        bindListeners();
        errorHandler.sendEmptyMessageDelayed(124, 3000);

        // Five leading spaces are added to the button's text label.
        addButton.setText("     "+addButton.getText());

        boolean b = app.checkForUpdate();
        checkVersion = getIntent().getBooleanExtra("version", false);
        // The update dialog appears only when an update exists and the application's initialized
        // flag is set, and the flag is cleared so the dialog shows once.
        if (b && app.initialized) {
            versionUpView.setVisibility(View.GONE);
            app.showUpdateDialog(NewMachineListActivity.this);
            app.initialized = false;
        }
        // The listener is registered before permission is handled, so the first fix after the
        // helper starts is received; onDestroy unregisters it.
        app.appHelper.registerListener(locationListener);
        requestLocationPermission();
        if (app.hasLocationPermission) {
            permissionHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * On API level 23 and above, fine location is requested with code 199 if not yet granted, or
     * recorded as granted. Below 23 this method changes nothing.
     */
    private void requestLocationPermission() {
        //判断版本号
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // 定位精确位置
            ArrayList<String> permissionItemList = new ArrayList<String>();
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {// 有权限没有通过，需要申请
                permissionItemList.add(Manifest.permission.ACCESS_FINE_LOCATION);// 添加到申请列表
            } else {
                app.hasLocationPermission = true;
            }
            if (permissionItemList.size() > 0) {
                // request permissions
                requestPermissions(permissionItemList.toArray(new String[permissionItemList.size()]), 199);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.appHelper.unregisterListener(locationListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is handled on key down and consumed, so the double-press exit in exitApp replaces
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitApp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Marks the list as not needing a reload on resume and stops auto-connect, so a queued poll
     * ends instead of opening a machine while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        returningFromMachine = true;
        autoConnecting = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.d("MachineListActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
        switch (requestCode) {
            case 1:
                break;
            case 2:
                scheduleRestart();
                break;
            // Result 1000 from the add-machine screen clears returningFromMachine and checkVersion
            // and drops the socket. The onResume that follows therefore reloads the list and
            // reconnects, and auto-connect may open the machine.
            case 3:
                if (resultCode == 1000) {
                    returningFromMachine = false;
                    checkVersion = false;
                    SocketManager.getDefault().disconnect();
                }
                break;
            // Only result 1000 with data applies the changed name and icon; any other result
            // leaves the row unchanged.
            case 4:
                if (resultCode == 1000) {
                    if (data != null) {
                        Machine machine = (Machine) data.getSerializableExtra("machine");
                        applyMachineUpdate(machine);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 199:
                // Only the first grant result is checked, since at most one permission is
                // requested under code 199.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    app.hasLocationPermission = true;
                    permissionHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    Log.i("MachineListActivity", "未获取定位权限!!!");
                }
                break;
        }
    }

    /**
     * Each resume sends a heartbeat, leaves edit mode and resets the app mode. The list is
     * reloaded and refetched only when returningFromMachine is false, and the server fetch is
     * skipped when the NETWORK_FLAG extra is false. A disconnected socket gets a reconnect in two
     * seconds unless the screen is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.getInstance().sendHeartbeat(app.getAppId());
        exitEditMode();
        app.setMode(0);
        stopped = false;
        if (!returningFromMachine) {
            loadLocalMachines();
            networkEnabled = getIntent().getBooleanExtra("NETWORK_FLAG", true);
            if (networkEnabled)
                fetchMachinesFromServer();
        } else {
            returningFromMachine = false;
        }
        if (!SocketManager.getDefault().isConnected()) {
            SocketManager.getDefault().setAutoConnect(true);
            if (!app.isScreenOff()) {
                scheduleRestart();
            } else {
                LKLog.e("屏幕已锁 无法连接server socket..");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives location fixes from the location helper.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a server error is ignored, leaving the previous location in place.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            // A new City replaces the old one on every accepted fix, so a fix without a city code
            // leaves the city with no ID.
            app.locationInfo.location = location;
            app.locationInfo.city = new City();
            app.locationInfo.city.setName(location.getCity());
            if (!MachineUtils.isEmpty(location.getCityCode())) { // a failed fix has no city code
                app.locationInfo.city.setId(Integer.parseInt(location.getCityCode())); // the weather services' city code
            }

            // Builds a readable dump of the fix for standard output, with extra fields that depend
            // on the location type.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nlocType : ");
            sb.append(location.getLocType());
            sb.append("\nlocType description : ");
            sb.append(location.getLocTypeDescription());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            sb.append("\nCountryCode : ");
            sb.append(location.getCountryCode());
            sb.append("\nCountry : ");
            sb.append(location.getCountry());
            sb.append("\ncitycode : ");
            sb.append(location.getCityCode());
            sb.append("\ncity : ");
            sb.append(location.getCity());
            sb.append("\nDistrict : ");
            sb.append(location.getDistrict());
            sb.append("\nStreet : ");
            sb.append(location.getStreet());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\nUserIndoorState: ");
            sb.append(location.getUserIndoorState());
            sb.append("\nDirection(not all devices have value): ");
            sb.append(location.getDirection());
            sb.append("\nlocationdescribe: ");
            sb.append(location.getLocationDescribe());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ngps status : ");
                sb.append(location.getGpsAccuracyStatus());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 运营商信息
                if (location.hasAltitude()) {
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                }
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            System.out.println(sb.toString());
            // The helper is stopped after the first accepted fix, so one fix is taken each time
            // permissionHandler starts it.
            app.appHelper.stop();
        }
    };
}
