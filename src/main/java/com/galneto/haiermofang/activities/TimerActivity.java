/*
 * Lets the user set or cancel a timer for one machine by sending a four-digit hour-minute string
 * over the shared socket, and shows the timer the machine reports back. The page swaps through
 * setTimerMode between an input mode (one hour field with a start button) and a display mode (hour
 * and minute fields with a close button). isTimerMode, timerOn and startSent together decide when
 * a machine report may switch modes. Each resume queries the machine. Replies and status records
 * arrive in onActionResult, which also returns to the machine list when this machine goes offline.
 */
package com.galneto.haiermofang.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.MachineVersionBean;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class TimerActivity extends BaseActivity {
    private static final String tag = TimerActivity.class.getSimpleName();
    private Machine machine;
    private Button leftButton;
    private Button rightButton;
    private Button closeButton;
    private Button startButton;
    private EditText hourSetEdit;
    private EditText hourEdit;
    private EditText minEdit;
    private MainApplication app;
    private Context context;
    private ViewGroup editLayout;
    /**
     * True for input mode. It starts as the inverse of the IS_OPEN_TIMER extra, and both user
     * actions and machine reports change it.
     */
    private boolean isTimerMode;
    private boolean openedFromMenu;
    InputMethodManager inputMethodManager;
    /**
     * Largest hour the input field accepts. The watcher skips all its checks only when this is -1.
     */
    private int maxHour = 12;

    /**
     * Keyboard work goes through message codes: 1 toggles the keyboard for the input-mode field, 2
     * for the display hour field, and 3 hides it for both. Code 1 uses inputMethodManager, which
     * setTimerMode(true) assigns before posting that message.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                inputMethodManager.toggleSoftInputFromWindow(hourSetEdit.getWindowToken(),0, 2);
            }else if(msg.what == 2){
                inputMethodManager.toggleSoftInputFromWindow(hourEdit.getWindowToken(),0, 2);
            }else if(msg.what == 3){
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hourEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(hourSetEdit.getWindowToken(), 0);

            }
            return false;
        }
    });
    /**
     * Attached to the input-mode hour field only. In input mode the start button shows while there
     * is text, and close shows when the field is empty. A value over maxHour or equal to 0 is
     * cleared with a toast: with maxHour 12, "13" and "0" are wiped and "12" stays. Non-numeric
     * text, including the empty text left by clear(), parses to -1 and is kept, so clearing does
     * not loop.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && maxHour != -1) {
                if(isTimerMode){
                    if(s.length() > 0){
                        closeButton.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                    }else{
                        closeButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.GONE);
                    }
                }
                int inputNum = -1;
                try {
                    inputNum = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {

                }

                if (inputNum > maxHour || inputNum == 0) {
                    s.clear();
                    ViewUtil.toast(context, getResources().getString(R.string.timer_input_fail));
                }
            }
        }
    };
    /**
     * Start reads the input-mode field or the display hour field, depending on the mode; empty or
     * non-numeric text sends nothing. A valid entry always sends whole hours with 0 minutes, hides
     * the keyboard, and resets startSent so the next report of a running timer switches to display
     * mode.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.timer_start_btn) {
                String hour;
                if(isTimerMode)
                    hour = hourSetEdit.getText().toString();
                else
                    hour = hourEdit.getText().toString();
                boolean success = false;
                int hours = 0;
                try{
                    if(!hour.equals("")){
                        hours = Integer.parseInt(hour);
                        success = true;
                    }
                }catch(Exception e){
                    success = false;
                }
                if(success){
                    startSent = false;
                    handler.sendEmptyMessage(3);
                    sendTimer(hours, 0);
                }
            }
            // Close clears the visible fields and sends 0 hours and 0 minutes, which becomes
            // "0000", the value onActionResult treats as no timer.
            if (v.getId() == R.id.timer_close_btn) {
                if(isTimerMode){
                    hourSetEdit.setText("");
                }else{
                    hourEdit.setText("");
                    minEdit.setText("");
                }
                sendTimer(0, 0);
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(3);
            finish();
        }
    };
    View.OnClickListener timerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMenu();
        }
    };

    /**
     * Field layout shared by every BaseSocketData parsed on this page.
     */
    Map<Object, Object> keys = ProtocolFieldMap.getFieldLayout();

    /**
     * Puts a time into the display fields: a non-positive hour shows "0", and a non-positive
     * minute leaves the minute field empty. It then resets the buttons for the mode, start in
     * input mode and close in display mode. When close clears a field, this overrides what the
     * watcher set just before.
     */
    private void showTime(int hour, int minute){
        if(hour > 0){
            hourEdit.setText("" + hour);
        }else
            hourEdit.setText("0");
        if(minute > 0){
            minEdit.setText("" + minute);
        }else
            minEdit.setText("");
        if(isTimerMode) {
            startButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }else{
            startButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void showKeyboard(final EditText editText){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,2);
    }

    /***
     * 设备下线
     */
    private void onMachineOffline(String mac){
        // The incoming serial is upper-cased before it is compared with the current machine's
        // ID16, so a lower-case serial still matches. On a match the machine list is brought
        // forward with SINGLE_TOP and CLEAR_TOP, reusing a running list instance; this page is not
        // finished here.
        Machine machine = MainApplication.getInstance().getMachine();
        if(machine != null){
            String macID = machine.getMachineID16();
            if(macID != null && macID.equals(mac.toUpperCase())){
                ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
                Intent intent = new Intent(this, NewMachineListActivity.class);
                intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * timerOn mirrors the mode last applied by setTimerMode. startSent is true after the user
     * opens input mode by touching the hour field and stays true until start is pressed; during
     * that time a report of a running timer does not force display mode. It starts false, so a
     * page opened in input mode switches to display as soon as a running timer is reported.
     */
    private boolean timerOn;
    private boolean startSent;
    /**
     * Switching to display mode always clears startSent. Input mode shows the single hour field,
     * focuses it and toggles the keyboard 500 ms later through message 1. Display mode shows the
     * hour and minute layout with the close button.
     */
    private void setTimerMode(boolean isTimer){
        Log.e(tag, "isTimer=" + isTimerMode);
        if(!isTimer)
            startSent = isTimer;
        timerOn = isTimer;
        if(isTimer){
            hourSetEdit.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            hourSetEdit.setFocusable(true);
            hourSetEdit.setFocusableInTouchMode(true);
            hourSetEdit.requestFocus();
            startButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 500);
        }else {
            hourSetEdit.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            editLayout.setFocusableInTouchMode(true);
            editLayout.setFocusable(true);
            closeButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    /***
     * 发送定时器信息
     */
    private void sendTimer(int hour, int minuter) {
        // Updates the display fields first, then pads hour and minute to two digits each: 5 h 0
        // min gives "0500", 12 h 0 min gives "1200", and 0, 0 gives "0000".
        showTime(hour, minuter);
        StringBuilder builder = new StringBuilder();
        if(hour >= 0 && hour < 10)
            builder.append("0").append(hour);
        else
            builder.append(hour);
        if(minuter >= 0 && minuter < 10)
            builder.append("0").append(minuter);
        else
            builder.append(minuter);
        // The string is built for the machine passed in through the "machine" extra, not for the
        // application's current machine.
        byte[] data = SocketMessageBuilder.getInstance().buildQueryMessage(app.getAppId(), machine, builder.toString());
        SocketManager.getDefault().sendBytes(data);
    }

    private void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText(R.string.title_timer);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        closeButton = (Button) findViewById(R.id.timer_close_btn);
        startButton = (Button) findViewById(R.id.timer_start_btn);
        hourSetEdit = (EditText) findViewById(R.id.timer_set_hour_edittext);
        hourEdit = (EditText) findViewById(R.id.timer_hour_edittext);
        minEdit = (EditText) findViewById(R.id.timer_min_edittext);
        editLayout = (ViewGroup) findViewById(R.id.timer_editview_layout);

        hourSetEdit.setGravity(Gravity.CENTER);
        hourEdit.setGravity(Gravity.CENTER);

        boolean newUpdate = app.checkForUpdate();
        MachineVersionBean bean = app.getMachineVersion();
        // The page badge is hidden when no app update exists and upType is zero. It stays
        // visible when either an update exists or upType is non-zero.
        if (!newUpdate && (bean == null || bean.getUpType() == 0)) {
            findViewById(R.id.version_up_view).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(timerClickListener);
        closeButton.setOnClickListener(buttonListener);
        startButton.setOnClickListener(buttonListener);
        hourSetEdit.addTextChangedListener(inputWatcher);

        // Touching the display hour field never edits it because the event is consumed. On release
        // the page enters input mode with startSent set, then asks for the keyboard on the
        // input-mode field.
        hourEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    isTimerMode = true;
                    startSent = true;
                    setTimerMode(isTimerMode);
                    showKeyboard(hourSetEdit);
                }
                return true;
            }
        });
    }

    private void refreshMode(){

        setTimerMode(isTimerMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_layout);
        context = this;
        app = (MainApplication)getApplication();
        // Without the IS_OPEN_TIMER extra the page starts in input mode; with it set to true it
        // starts in display mode. openMenu hands the same flag back to the menu.
        openedFromMenu = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
        isTimerMode = !openedFromMenu;
        timerOn = isTimerMode;
        // sendTimer, queryTimer and onActionResult all use this machine, so the extra has to be
        // present.
        machine = (Machine)getIntent().getSerializableExtra("machine");
        initViews();
        bindListeners();
        refreshMode();
        // Runs after refreshMode, so the minute field is empty and the buttons match the starting
        // mode.
        showTime(0, 0);
    }

    /**
     * Sends control command "001" for this machine on every onResume. The screen changes only
     * through the replies handled in onActionResult.
     */
    private void queryTimer(){
        byte[] data = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "001");
        SocketManager.getDefault().sendBytes(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryTimer();
    }

    @Override
    public void onActionResult(byte modifierN, String message) {
        // Only results with modifier 0 are handled. A type 'A' reply with command "101" for this
        // page's machine carries the timer as hours in its first two characters and minutes in the
        // next two, and "0000" means no timer.
        if(modifierN == 0){
            try {
                BaseSocketData data = new BaseSocketData(message, keys);
                if(data.getControlCMDType() == 'A' && "101".equals(data.getControlCMD()) && data.getApparatusSerial().equals(machine.getMachineID16())){
                    CommandData commandData = new CommandData();
                    commandData.parase(message);
                    String timer = commandData.getTimerClose();
                    String h = timer.substring(0, 2);
                    String s = timer.substring(2, 4);
                    boolean timerInvalid = false;
                    if("00".equals(h) && "00".equals(s)){
                        timerInvalid = true;
                    }
                    // There are three cases. In input mode, a running timer with no pending user
                    // entry clears the input and shows display mode. In display mode, no timer
                    // switches to input mode. Otherwise the reported time is shown, for example
                    // "0330" as 3 and 30. A running timer in input mode while startSent is true
                    // falls into that last case, which fills only the hidden display fields.
                    if(timerOn && !timerInvalid && !startSent){
                        hourSetEdit.setText("");
                        isTimerMode = false;
                        setTimerMode(isTimerMode);
                    }else if(!timerOn && timerInvalid){
                        isTimerMode = true;
                        setTimerMode(isTimerMode);

                    }else{
                        try {
                            int xs = Integer.parseInt(h);
                            int fz = Integer.parseInt(s);
                            showTime(xs, fz);
                        }catch (Exception e){
                            Log.e(tag, e.getMessage());
                        }
                    }

                }
                // The same message is also split into records. Status codes "000", "222" and "333"
                // each call onMachineOffline, and "111" does nothing. A ParseException from either
                // part skips the rest of the message.
                String[] result = DigitImageUtils.splitRecords(message);
                if(result != null){
                    for(int i = 0; i < result.length; i++){
                        data = new BaseSocketData(result[i], keys); // each record's own header
                        if(data.getControlCMDType() == 'S'){
                            if("111".equals(data.getControlCMD())){

                            }else if("000".equals(data.getControlCMD())){
                                onMachineOffline(data.getApparatusSerial());
                            }else if("222".equals(data.getControlCMD())){//wifi下线
                                onMachineOffline(data.getApparatusSerial());
                            }else if("333".equals(data.getControlCMD())){//arm下线
                                onMachineOffline(data.getApparatusSerial());
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSocketResult(byte modifierN, String message) {

    }

    /**
     * Opens the menu with status 2, which hides its timer row, and forwards openedFromMenu as
     * IS_OPEN_TIMER. This page stays open underneath, while the menu finishes itself after any
     * navigation.
     */
    protected void openMenu(){
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("MENU_STATUS", 2);
        intent.putExtra("IS_OPEN_TIMER", openedFromMenu);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard through message 3 after the default back handling has run.
        handler.sendEmptyMessage(3);
        finish();
    }
}
