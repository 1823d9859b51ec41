/*
 * Shows a menu of actions for the current machine held by MainApplication and turns each tap into
 * a page change, a dialog or a server request. Every navigation goes through startAndFinish, so
 * the menu closes once it starts the next page. Rename and delete look the machine up again by
 * ID12 in the application's machine list before changing it, then reopen the machine list. The
 * MENU_STATUS extra decides which rows are hidden. Socket status records saying the current
 * machine went offline also send the user back to the machine list.
 */
package com.galneto.haiermofang.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.connect.SRadarActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.DeleteMachineService;
import com.galneto.haiermofang.dialog.CommonDialog;
import com.galneto.haiermofang.dialog.LoadingDialog2;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.MachineVersionBean;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.MachineUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.List;

public class MenuActivity extends BaseActivity {
    private RelativeLayout machineVersionLayout;
    private TextView renameView;
    private TextView deleteView;
    private TextView filterView;
    private TextView timerView;
    private TextView controlView;
    private TextView addView;
    private RelativeLayout versionLayout;
    private TextView cancelView;
    private MainApplication app;
    /**
     * Set from the MENU_STATUS extra, default 4. Value 1 hides every machine-specific row, 2 hides
     * only the timer row, 3 hides only the filter row, and any other value hides nothing.
     */
    private int menuStatus;
    private Context context;
    public ImageView machineVersionUpView;
    /**
     * Copied from the IS_OPEN_TIMER extra and passed unchanged to the timer and filter pages, so
     * the flag survives a round trip through this menu.
     */
    private boolean openTimer;

    /**
     * One listener serves every row. The version check and the firmware dialog each have two ids
     * (the row layout and its text view), so tapping either one reaches the same action. Cancel
     * only closes the menu.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_rename:
                    renameMachine();
                    break;
                case R.id.menu_delete_machine:
                    deleteMachine();
                    break;
                case R.id.menu_jump_filter:
                    openFilterPage();
                    break;
                case R.id.menu_jump_timer:
                    openTimerPage();
                    break;
                case R.id.menu_control_machine:
                    openMachineList();
                    break;
                case R.id.menu_add_machine:
                    openAddMachine();
                    break;
                case R.id.menu_version_layout:
                    checkUpdate();
                    break;
                case R.id.menu_version:
                    checkUpdate();
                    break;
                case R.id.machine_version_layout:
                    showFirmwareVersion();
                    break;
                case R.id.menu_machine_version:
                    showFirmwareVersion();
                    break;
                case R.id.menu_cancel:
                    finish();
                    break;
            }
        }
    };

    /**
     * Starts the next page and closes this menu, so the menu never stays under the page it opened.
     */
    private void startAndFinish(Intent intent){
        startActivity(intent);
        finish();
    }

    /**
     * Finds the entry with the same ID12 in the application's machine list and removes it, then
     * passes that stored entry to deleteMachine2. When no entry matches, the list is left
     * unchanged and the machine given by the caller is deleted instead. The machine list is opened
     * in both cases.
     */
    private void removeMachine(Machine machine){
        List<Machine> machines = MainApplication.getInstance().getMachines();
        int i = 0;
        while (i<machines.size()){
            Machine m = machines.get(i);
            if(machine.getMachineID12().equals(m.getMachineID12())){
                break;
            }
            i ++;
        }
        // i equals the list size only when the loop ran to the end without a match.
        if(i < machines.size()){
            machine = machines.get(i);
            machines.remove(machine);
        }
        MachineUtils.deleteMachine2(this, machine);
        openMachineList();
    }

    /**
     * Compares the serial from a status record with the current machine's ID16 exactly, including
     * letter case. A match shows the disconnected toast and returns to the machine list. Records
     * for other machines are ignored.
     */
    private void onMachineOffline(String mac){
        Machine machine = MainApplication.getInstance().getMachine();
        if(machine != null && machine.getMachineID16()!=null && machine.getMachineID16().equals(mac)){
            ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
            openMachineList();
        }
    }

    /***
     * 重命名
     */
    private void renameMachine(){
        final Machine machine = MainApplication.getInstance().getMachine();
        if (machine != null && machine.getMachineID12() != null) {
            // The EditText is never shown. It only holds the current name with the cursor placed
            // at its end, and only its text string is passed on to the input dialog.
            EditText et = new EditText(this);
            et.setText(machine.getName());
            Editable editable = et.getText();
            if (editable instanceof Spannable) {
                Spannable spanText = (Spannable) editable;
                Selection.setSelection(spanText, editable.length());
            }
            CommonDialog dialog = new CommonDialog(context);
            dialog.showInputDialog(context, getResources().getString(R.string.rename), et.getText().toString(), new CommonDialog.InputCallback() {
                @Override
                public void onInput(String content) {
                    // The entered text is written onto the list entry that matches by ID12, not
                    // onto the captured machine object. Only a found entry is saved with
                    // updateMachine2. The machine list opens whether or not a match was found.
                    List<Machine> machines = MainApplication.getInstance().getMachines();
                    int i = 0;
                    while (i<machines.size()){
                        Machine m = machines.get(i);
                        if(machine.getMachineID12().equals(m.getMachineID12())){
                            m.setName(content);
                            break;
                        }
                        i ++;
                    }
                    if(i < machines.size()){
                        Machine renamed = machines.get(i);
                        MachineUtils.updateMachine2(MenuActivity.this, renamed);
                    }
                    openMachineList();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Asks for confirmation, then shows a loading dialog and runs DeleteMachineService. On error
     * the dialog closes with a failure toast and nothing is removed locally. On success the
     * machine is dropped through removeMachine, which also leaves the menu.
     */
    private void deleteMachine(){
        final Machine machine = MainApplication.getInstance().getMachine();
        if (machine != null && machine.getMachineID12() != null) {
            CommonDialog dialog = new CommonDialog(context);
            dialog.showConfirmDialog(context, new CommonDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    final LoadingDialog2 loading = new LoadingDialog2(context);
                    loading.showLoading("正在删除...");
                    // The delete request is keyed by app id plus the machine's ID16, as it was bound.
                    DeleteMachineService rules = new DeleteMachineService(context, MainApplication.getInstance().getAppId(), machine.getMachineID16(), new InterfaceBase.OnServiceListener() {
                        @Override
                        public void onError(int code, String info) {
                            loading.dismissDialog();
                            ViewUtil.toast(context, "删除失败");
                        }
                        @Override
                        public void onSuccess(InterfaceBase rules, String result) {
                            loading.dismissDialog();
                            removeMachine(machine);
                        }

                    });
                    // The service is a Runnable, so the request runs on its own thread instead of
                    // inside the dialog callback.
                    Thread thread = new Thread(rules);
                    thread.start();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    private void openAddMachine(){
        Intent intent = new Intent(this, SRadarActivity.class);
        startAndFinish(intent);
    }

    private void checkUpdate(){
        ((MainApplication)(getApplication())).showUpdateDialog(this);
    }

    /**
     * Needs a current machine with an ID16; otherwise the tap does nothing. The timer page
     * receives that machine and the IS_OPEN_TIMER flag this menu was opened with.
     */
    private void openTimerPage(){
        Machine machine = MainApplication.getInstance().getMachine();
        if (machine != null && machine.getMachineID16() != null) {
            Intent intent = new Intent(this, TimerActivity.class);
            intent.putExtra("machine", MainApplication.getInstance().getMachine());
            intent.putExtra("IS_OPEN_TIMER", openTimer);
            startAndFinish(intent);
        }
    }

    /**
     * Uses the same guard as the timer page. The user id, user name, token and device address from
     * the application are passed under the PRE_KEY, CTO_KEY, HEPA_KEY and MACHINE_ID_16 keys as
     * they stand, together with the machine and the timer flag.
     */
    private void openFilterPage(){
        Machine machine = MainApplication.getInstance().getMachine();
        if (machine != null && machine.getMachineID16() != null) {
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtra("PRE_KEY", MainApplication.getInstance().getUserIdValue());
            intent.putExtra("CTO_KEY", MainApplication.getInstance().getUserName());
            intent.putExtra("HEPA_KEY", MainApplication.getInstance().getUserToken());
            intent.putExtra("MACHINE_ID_16", MainApplication.getInstance().getDeviceAddress());
            intent.putExtra("machine", MainApplication.getInstance().getMachine());
            intent.putExtra("IS_OPEN_TIMER", openTimer);
            startAndFinish(intent);
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a machine list is already in the task, the pages above it
     * are closed instead of a new copy being stacked on top.
     */
    private void openMachineList(){
        Intent intent = new Intent(this, NewMachineListActivity.class);
        intent.putExtra("version", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NETWORK_FLAG", false);
        startAndFinish(intent);
    }

    private void openVersionRemind() {
        Intent intent = new Intent(this, VersionRemindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NETWORK_FLAG", false);
        startAndFinish(intent);
    }

    /**
     * Builds the firmware version dialog from the MachineVersionBean cached in the application.
     * With no bean, only a toast is shown.
     */
    private void showFirmwareVersion() {
        boolean isNeedUpdate = false;
        MachineVersionBean bean = app.getMachineVersion();
        if (bean == null) {
            Toast.makeText(context, "请退出程序程序试一次，抱歉！", Toast.LENGTH_SHORT).show();
        } else {
            String icVer = bean.getIcVer();
            String wifiVer = bean.getWifiVer();
            String lastIcVer = bean.getLastIcVer();
            String lastWifiVer = bean.getLastWifiVer();

            // Each missing or empty version string becomes an empty string, so the labels never
            // print null.
            if(icVer!=null && icVer.length()>0){
            }else{
                icVer = "";
            }
            if(wifiVer!=null && wifiVer.length()>0){
            }else{
                wifiVer = "";
            }
            if(lastIcVer!=null && lastIcVer.length()>0){
            }else{
                lastIcVer = "";
            }
            if(lastWifiVer!=null && lastWifiVer.length()>0){
            }else{
                lastWifiVer = "";
            }
            // An update is flagged when upType is 0 or when the chip version reads "0000". The
            // flag passes style 1 instead of 0 to the CommonDialog constructor.
            isNeedUpdate = bean.getUpType() == 0;
            if(("0000".equals(icVer)) || icVer == null){
                isNeedUpdate = true;
            }

            // For example, icVer "0102" and wifiVer "0003" give "0102.0003" after the
            // current-version label.
            String currentVersion = "固件程序当前版本:" + icVer + "." + wifiVer;
            String latestVersion = "固件程序最新版本:" + lastIcVer + "." + lastWifiVer;
            CommonDialog dialog = new CommonDialog(context, isNeedUpdate ? 1 : 0);
            dialog.showVersionDialog(context, currentVersion, latestVersion, new CommonDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Confirming opens the version reminder page and closes this menu.
                    openVersionRemind();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Splits the message into records and reads each one with the shared protocol field layout;
     * only status records (type 'S') matter here. Code "000" for the current machine returns to
     * the machine list, "111" is only logged, and other codes are ignored. A ParseException on any
     * record ends the loop, so later records in the same message are not handled.
     */
    @Override
    public void onActionResult(byte modifierN, String message) {
        try {
            String[] result = DigitImageUtils.splitRecords(message);
            if(result != null){
                for(int i = 0; i < result.length; i++){
                    BaseSocketData data = new BaseSocketData(result[i], ProtocolFieldMap.getFieldLayout());
                    if(data.getControlCMDType() == 'S'){
                        if("000".equals(data.getControlCMD())){//仪器下线
                            LKLog.e("MenuActivity 仪器下线 ####> " + data.getApparatusSerial());
                            onMachineOffline(data.getApparatusSerial());
                        }else if("111".equals(data.getControlCMD())){//仪器上线
                            LKLog.e("MenuActivity 仪器上线 ===> " + data.getApparatusSerial());
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: this page reacts only through onActionResult.
     */
    @Override
    public void onSocketResult(byte modifierN, String message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_menu);
        app = (MainApplication)getApplication();
        // A missing MENU_STATUS extra defaults to 4, which matches none of the cases below, so
        // every row stays visible.
        menuStatus = getIntent().getIntExtra("MENU_STATUS", 4);
        openTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
        machineVersionLayout = (RelativeLayout)findViewById(R.id.machine_version_layout);
        renameView = (TextView)findViewById(R.id.menu_rename);
        deleteView = (TextView)findViewById(R.id.menu_delete_machine);
        filterView = (TextView)findViewById(R.id.menu_jump_filter);
        timerView = (TextView)findViewById(R.id.menu_jump_timer);
        controlView = (TextView)findViewById(R.id.menu_control_machine);
        addView = (TextView)findViewById(R.id.menu_add_machine);
        versionLayout = (RelativeLayout)findViewById(R.id.menu_version_layout);
        cancelView = (TextView)findViewById(R.id.menu_cancel);

        // The firmware and app version text views get the listener as well as their row layouts,
        // and both lead to the same actions.
        TextView macView = (TextView) findViewById(R.id.menu_machine_version);
        macView.setOnClickListener(menuClickListener);
        TextView view = (TextView)findViewById(R.id.menu_version);
        ImageView imageView = (ImageView)findViewById(R.id.menu_version_up_view);
        machineVersionUpView = (ImageView)findViewById(R.id.machine_version_up_view);

        view.setOnClickListener(menuClickListener);
        machineVersionLayout.setOnClickListener(menuClickListener);
        renameView.setOnClickListener(menuClickListener);
        deleteView.setOnClickListener(menuClickListener);
        filterView.setOnClickListener(menuClickListener);
        timerView.setOnClickListener(menuClickListener);
        controlView.setOnClickListener(menuClickListener);
        addView.setOnClickListener(menuClickListener);
        versionLayout.setOnClickListener(menuClickListener);
        cancelView.setOnClickListener(menuClickListener);

        // The app update badge follows checkForUpdate each time the menu is created.
        if(app.checkForUpdate()){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
        // The firmware badge is only ever made visible here, when a version bean exists and its
        // upType is not 0. Otherwise it keeps the visibility set in the layout.
        MachineVersionBean bean = app.getMachineVersion();
        if (bean != null) {
            boolean isNeedUpdate = bean.getUpType() == 0;
            if(!isNeedUpdate){
                machineVersionUpView.setVisibility(View.VISIBLE);
            }
        }
        // Status 1 hides every row tied to a selected machine, leaving add machine, app version
        // and cancel. The timer page opens the menu with 2, so its own row is hidden.
        if(menuStatus == 1){
            machineVersionLayout.setVisibility(View.GONE);
            findViewById(R.id.menu_rename_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_delete_machine_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_control_machine_layout).setVisibility(View.GONE);
        }else if(menuStatus == 2){
            findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
        }else if(menuStatus == 3){
            findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
        }
    }
}
