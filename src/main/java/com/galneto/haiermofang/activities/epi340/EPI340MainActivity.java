/*
 * Drives the control screen for one air-purifier device that arrives in the "machine" intent
 * extra. Each control tap builds a control message with a code string and sends it through the
 * shared SocketManager. If the socket is down, the tap instead posts a delayed reconnect. Device
 * reports come back through onActionResult, are parsed into CommandData, and are applied to the
 * views by applyCommandData. A forecast is fetched once on a background thread, and a successful
 * result starts a handler loop that fetches real-time weather every minute. onCreate must bind
 * views before listeners, and onDestroy clears both handlers so no delayed work outlives the
 * screen.
 */
package com.galneto.haiermofang.activities.epi340;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.BaiduWeatherService;
import com.galneto.haiermofang.config.WeatherRealTimeService;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.galneto.haiermofang.entities.BaiDuWeather;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.WeatherRealTime;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.Map;

/**
 * Holds all device state as plain fields that are read and written only from UI callbacks: touch
 * listeners, handlers, and the socket result callbacks.
 */
public class EPI340MainActivity extends BaseActivity {

    private Context context;
    private MainApplication app;
    private int resultCode;
    private boolean weatherLoaded = false;
    /**
     * Last forecast. A non-null value is also the condition under which real-time results are
     * written to the screen in weatherRealTimeListener.
     */
    private BaiDuWeather baiduWeather;
    /**
     * Taken from app.locationInfo.city in onCreate. When it is null, requestWeather does nothing,
     * so the real-time handler, which reads city.getId(), is never started.
     */
    private City city;

    private Button powerButton;
    /**
     * Flipped locally on each connected power tap, then overwritten from the device's power status
     * on every report. The air-quality and filter detail buttons do nothing while it is false.
     */
    private boolean powerOn;
    private boolean ionOn;
    /**
     * Changed only by the mute listener. Device reports in the shown code never set it, so it
     * tracks the taps made on this screen.
     */
    private boolean muteOn;
    private ImageView windmillImageView;
    private ImageView windSpeedImageView;
    private int workState = 1;
    /**
     * True whenever the device's timer-close field is anything other than "0000". It is passed to
     * the timer screen as IS_OPEN_TIMER.
     */
    private boolean timerOpen = false;
    private Machine machine;
    private RelativeLayout weatherLayout;
    private TextView noxiousGasLabel, particleLabel, carbonStrainerLabel, heapStrainerLabel;
    private TextView temperatureTextView, humidityTextView;
    private ImageView lightLoopImageView;
    private WeatherRealTime weatherRealTime;
    private Button airQualityDetailButton, filterDetailButton;
    private LayoutInflater inflater;
    /**
     * Latest parsed report for this machine, replaced whole on each matching report. Until the
     * first one arrives it is null, and the detail buttons and the sleep background update are
     * skipped.
     */
    private CommandData commandData;

    // 关机蒙版
    private ImageView shutdownLayer, shutdownLayer1;

    private View autoView;// 自动view
    private View sleepView;// 睡眠view
    private View muteView;// 静音view
    private View ionView;// 负离子view
    private View windView;// 增风view
    private View timerView;// 定时view

    private TextView qualityTextView;
    private RelativeLayout temperatureLayout, humidityLayout;
    private ImageView logoImageView;

    private RelativeLayout topLayout;
    /**
     * Starts at 5. The wind button cycles it through 1 to 6, and each device report replaces it
     * with the reported model value.
     */
    private int windSpeed = 5;

    /**
     * All touch listeners here share a pattern: press dims the background to alpha 100, release or
     * cancel restores 255, and only ACTION_UP runs performAction. Each returns true, so it
     * consumes the whole gesture and no click listener on the same view would fire.
     */
    View.OnTouchListener powerTouchListener = // 电源
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    Button button = (Button) v;
                    Drawable background = button.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            button.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            button.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            button.setBackgroundDrawable(background);
                            // Cancel (for example, the finger leaving the button) only restores
                            // the alpha, so a control message is sent only when the finger is
                            // released on the button.
                            performAction();
                            break;
                    }
                    return true;
                }

                // When disconnected, the tap is dropped rather than queued; the user must tap
                // again after the reconnect. powerOn is flipped before sending, and the next
                // device report corrects it through updatePowerState.
                protected void performAction() {
                    if ((!SocketManager.getDefault().isConnected())) {
                        scheduleReconnect();
                    } else {
                        powerOn = !powerOn;
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "011");
                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    /**
     * Auto button: on release while connected, it shows the pressed auto background at once,
     * before any report. The report then keeps or resets it through updateModeState.
     */
    View.OnTouchListener autoTouchListener = // 自动
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Called with 6, so refreshAutoView leaves the auto background as it is on
                    // every touch event.
                    refreshAutoView(6);
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            if (SocketManager.getDefault().isConnected()) {
                                parent.setBackgroundResource(R.drawable.bg_zd_press);
                            }
                            performAction();
                            break;
                    }
                    return true;
                }

                protected void performAction() {
                    if (!SocketManager.getDefault().isConnected()) {
                        scheduleReconnect();
                    } else {
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "017");
                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    /**
     * Wind button: the displayed speed advances before the connection check, so the image changes
     * even when offline, and the next device report overwrites windSpeed.
     */
    View.OnTouchListener windTouchListener = // 增风
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            performAction();
                            break;
                    }
                    return true;
                }

                protected void performAction() {
                    // Cycles 1→2→…→6→1. From the initial 5, the first tap shows 6 and the second
                    // shows 1.
                    if (windSpeed == 6) {
                        windSpeed = 1;
                    } else {
                        windSpeed++;
                    }
                    setWindSpeed(windSpeed);
                    if (!SocketManager.getDefault().isConnected()) {
                        // 重连

                        scheduleReconnect();
                    } else {
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "012");

                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    /**
     * Timer button: it opens the timer screen instead of sending a message. Request code 654321
     * makes onActivityResult send "023" when that screen returns.
     */
    View.OnTouchListener timerTouchListener = // 主页定时
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            if (SocketManager.getDefault().isConnected()) {
                                // Draws the opposite of what updateTimerView shows for the current
                                // timerOpen, so the button shows the state expected after the user
                                // changes the timer.
                                if (timerOpen) {
                                    parent.setBackgroundResource(R.drawable.bg_fs_normal);
                                } else {
                                    parent.setBackgroundResource(R.drawable.bg_fs_press);
                                }
                            }
                            performAction();
                            break;
                    }
                    return true;
                }

                protected void performAction() {
                    if (!SocketManager.getDefault().isConnected()) {
                        scheduleReconnect();
                    } else {
                        Intent i = new Intent(context, EPI340TimerActivity.class);
                        i.putExtra("IS_OPEN_TIMER", timerOpen);
                        i.putExtra("machine", machine);
                        startActivityForResult(i, 654321);
                    }
                }
            };

    /**
     * Sleep button: it sends "020". Its background on release depends on the last report's
     * getBabyLock() value.
     */
    View.OnTouchListener sleepTouchListener = // 睡眠
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // While connected, passing 4 makes refreshAutoView reset the auto background
                    // to normal on every touch event.
                    refreshAutoView(4);
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            if (SocketManager.getDefault().isConnected() && commandData != null) {
                                String babyLock = commandData.getBabyLock();
                                // "q" gets the normal background here while updateSleepView draws
                                // "q" as pressed, so the tap shows the state expected after the
                                // toggle.
                                if (babyLock.equals("q")) {
                                    parent.setBackgroundResource(R.drawable.bg_sm_normal);
                                } else {
                                    parent.setBackgroundResource(R.drawable.bg_sm_press);
                                }
                            }
                            performAction();
                            break;
                    }
                    return true;
                }

                protected void performAction() {
                    if (!SocketManager.getDefault().isConnected()) {
                        scheduleReconnect();
                    } else {
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "020");

                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    View.OnTouchListener muteTouchListener = // 静音
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            if (SocketManager.getDefault().isConnected()) {
                                // muteOn is read before performAction flips it, so this shows the
                                // background after the toggle.
                                if (!muteOn) {
                                    parent.setBackgroundResource(R.drawable.bg_jy_press);
                                } else {
                                    parent.setBackgroundResource(R.drawable.bg_jy_normal);
                                }
                            }
                            performAction();
                            break;
                    }
                    return true;
                }

                // Unlike power, muteOn is never corrected from device data in the shown code. The
                // background set just above depends entirely on this local toggle.
                protected void performAction() {
                    if ((!SocketManager.getDefault().isConnected())) {
                        scheduleReconnect();
                    } else {
                        muteOn = !muteOn;
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "016");

                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    /**
     * Ion button: it only sends "018". Its background changes only when a report passes through
     * updateIonState, which maps values 0, 1 and 2.
     */
    View.OnTouchListener ionTouchListener = // 负离子
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    Drawable background = parent.getBackground();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            background.setAlpha(100);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            break;
                        case MotionEvent.ACTION_UP:
                            background.setAlpha(255);
                            parent.setBackgroundDrawable(background);
                            if (SocketManager.getDefault().isConnected()) {
                            }
                            performAction();
                            break;
                    }
                    return true;
                }

                protected void performAction() {
                    if ((!SocketManager.getDefault().isConnected())) {
                        scheduleReconnect();
                    } else {
                        byte[] msg = SocketMessageBuilder.getInstance()
                                .buildControlMessage(app.getAppId(), machine, "018");

                        SocketManager.getDefault().sendBytes(msg);
                    }
                }
            };

    View.OnClickListener weatherClickListener = // 天气事件监听
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (baiduWeather == null) {
                    }
                }
            };

    /**
     * Air-quality detail: it is ignored until the device is on and at least one report has been
     * parsed. It sends "021" and then opens the detail screen with the current air quality,
     * particle value and both machine ids.
     */
    View.OnClickListener airQualityClickListener = // 查看空气质量
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!powerOn) {
                        return;
                    }
                    if (commandData == null) {
                        return;
                    }
                    byte[] msg = SocketMessageBuilder.getInstance()
                            .buildControlMessage(app.getAppId(), machine, "021");
                    SocketManager.getDefault().sendBytes(msg);
                    Intent intent = new Intent(context, EPI340AirQualityActivity.class);
                    intent.putExtra("AIR_QUALITY_KEY",
                            commandData.getAirQualityValue());
                    intent.putExtra("PM25_KEY", commandData.getParticle());
                    intent.putExtra("MACHINE_ID", machine.getMachineID16());
                    intent.putExtra("MACHINE_ID_12", machine.getMachineID12());

                    intent.putExtra("machine", machine);
                    // Shares request code 654321 with the timer and filter screens, so returning
                    // from any of them triggers the "023" send in onActivityResult.
                    startActivityForResult(intent, 654321);
                }
            };

    /**
     * Filter detail: it has the same guards as air quality, but it opens the filter screen with
     * getLiveness() and getHeap() without sending a message first.
     */
    View.OnClickListener filterClickListener = // 滤网信息
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!powerOn) {
                        return;
                    }
                    if (commandData == null) {
                        return;
                    }

                    Intent intent = new Intent(context, EPI340FilterActivity.class);
                    intent.putExtra("CTO_KEY", commandData.getLiveness());
                    intent.putExtra("HEPA_KEY", commandData.getHeap());
                    intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
                    intent.putExtra("machine", machine);
                    startActivityForResult(intent, 654321);
                }
            };

    /**
     * Forecast callback. Only a non-null forecast fills the weather views and starts the
     * one-minute real-time loop, so a failed or empty result leaves both off for this screen's
     * lifetime.
     */
    InterfaceBase.OnServiceListener weatherServiceListener = new InterfaceBase.OnServiceListener() {
        @Override
        public void onSuccess(InterfaceBase weatherService, String msgStr) {
            LKLog.d("EPI340MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
            baiduWeather = ((BaiduWeatherService) weatherService).getWeather();
            if (baiduWeather != null) {
                LKLog.d("EPI340MainActivity ==>weather==>" + baiduWeather.toString());
                weatherLoaded = true;
                updateWeather(baiduWeather);
                // This is the only place message 1001 is first sent. Later sends come from the
                // handler rescheduling itself.
                weatherRealTimeHandler.sendEmptyMessage(1001); // starts the real-time refresh
            }
        }

        // Fills the forecast views. In the shown call order, weatherRealTime is still null here,
        // because real-time requests start only after this method returns, so the current
        // temperature comes from the forecast range.
        private void updateWeather(BaiDuWeather w) {
            LinearLayout hintLayout1 = (LinearLayout) findViewById(R.id.w_hint_1);
            LinearLayout hintLayout2 = (LinearLayout) findViewById(R.id.w_hint_2);
            LinearLayout hintLayout3 = (LinearLayout) findViewById(R.id.w_hint_3);
            hintLayout1.setVisibility(View.VISIBLE);
            hintLayout2.setVisibility(View.VISIBLE);
            hintLayout3.setVisibility(View.VISIBLE);
            w.getDate();
            String weather = w.getWeather();
            String temperature = w.getTemperature();
            w.getWind();

            TextView cityView = (TextView) findViewById(R.id.city_text_view);
            TextView temp1View = (TextView) findViewById(R.id.temperature_text_view);
            TextView temp2View = (TextView) findViewById(R.id.temperature2_text_view);
            ImageView weatherImg = (ImageView) findViewById(R.id.weather_image_view);
            TextView weatherView = (TextView) findViewById(R.id.describe_text_view);
            TextView diView = (TextView) findViewById(R.id.humidity_text_view);
            TextView aqView = (TextView) findViewById(R.id.air_quality_text_view);


            // city is non-null here because requestWeather starts the service only for a non-null
            // city.
            cityView.setText(city.getName());

            temp2View.setText(temperature);

            // Example: "3~12" splits to ["3","12"], and index 1 gives "12". A string without "~"
            // yields one element, the index throws, the catch swallows it, and the view keeps its
            // previous text.
            String[] string_temps = temperature.split("~");

            if (weatherRealTime != null) {
                temp1View.setText(weatherRealTime.getTemp() + "℃");
            } else {
                try {
                    temp1View.setText(string_temps[1]);
                } catch (Exception e) {
                }
            }
            weatherView.setText(weather);
            if (weatherRealTime != null) {
                diView.setText(weatherRealTime.getSD());
            }

        }

        @Override
        public void onError(int i, String errMsg) {
            LKLog.d("EPI340MainActivity ==>weatherServiceOnServiceListener ==> onError");
        }
    };

    /**
     * Each 1001 message starts one real-time request on a new thread and re-posts itself 60
     * seconds later. removeMessages first collapses duplicate 1001s into a single pending message,
     * so the loop never doubles up.
     */
    Handler weatherRealTimeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            WeatherRealTimeService service = new WeatherRealTimeService(context, city.getId(), weatherRealTimeListener);
            new Thread(service).start();
            weatherRealTimeHandler.removeMessages(1001);
            weatherRealTimeHandler.sendEmptyMessageDelayed(1001, 1000 * 60);
        }
    };

    /**
     * Writes real-time temperature, with "℃" appended, and getSD() into the same two views
     * updateWeather uses. The write happens only once a forecast exists, so real-time data never
     * shows on an empty weather panel.
     */
    InterfaceBase.OnServiceListener weatherRealTimeListener = new InterfaceBase.OnServiceListener() {
        @Override
        public void onSuccess(InterfaceBase weatherService, String msgStr) {
            LKLog.d("EPI340MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
            weatherRealTime = ((WeatherRealTimeService) weatherService).getWeather();
            if (weatherRealTime != null && baiduWeather != null) {
                LKLog.d("EPI340MainActivity ==>weatherRealTime==>" + weatherRealTime.toString());
                TextView temperature = (TextView) findViewById(R.id.temperature_text_view);
                TextView humidity = (TextView) findViewById(R.id.humidity_text_view);
                temperature.setText(weatherRealTime.getTemp() + "℃");
                humidity.setText(weatherRealTime.getSD());
            }
        }

        @Override
        public void onError(int i, String errMsg) {
            LKLog.d("EPI340MainActivity ==>weatherServiceOnServiceListener ==> onError");
        }
    };

    /**
     * Field layout shared by every parse of a single message in onActionResult. The record loop
     * below fetches its own layout from ProtocolFieldMap for each record.
     */
    Map<Object, Object> fieldLayout = ProtocolFieldMap.getFieldLayout();

    /**
     * Runs three independent passes over each result. First, for action 0, it parses msg as one
     * record, and any exception there is only logged. Second, for every action, it splits msg into
     * records and handles online/offline notices. Third, it checks msg against the connection
     * status literals.
     */
    @Override
    public void onActionResult(byte action, String msg) {
        if (action == 0) {
            try {
                BaseSocketData baseData = new BaseSocketData(msg, fieldLayout);
                // A report is applied only if its type is 'A', its command is "101", and its
                // serial matches this machine. Reports for other devices on the same socket are
                // ignored.
                if ((baseData.getControlCMDType() == 'A')
                        && "101".equals(baseData.getControlCMD())) {
                    // check data apparatusSerial since data may from other
                    String dataMachineId = baseData.getApparatusSerial();
                    String machineId = machine.getMachineID16();
                    // This comparison is case-sensitive, while onDeviceOffline upper-cases both
                    // ids before comparing.
                    if (dataMachineId.equals(machineId)) {
                        // parse data
                        commandData = new CommandData();
                        commandData.parase(msg);
                        applyCommandData(commandData);
                    }
                } else if (baseData.getControlCMDType() == 'S') {
                    if ("000".equals(baseData.getControlCMD())) { // 下线
                        // Offline notices for other serials fall through onDeviceOffline without
                        // effect. Only this machine's serial closes the screen.
                        onDeviceOffline(baseData.getApparatusSerial());
                    } else if ("111".equals(baseData.getControlCMD())) { // 上线
                    }
                }
            } catch (Exception e) {
                Log.e("EPI340MainActivity", "数据更新异常！！！  msg:  " + msg);
            }
        } else {
            System.out.println(msg);
        }
        try {
            // Handles messages that hold several records. Any 'S' record with "000" for this
            // machine closes the screen just as a single record does above.
            String[] datas = DigitImageUtils.splitRecords(msg);
            if (datas != null) {
                for (int i = 0; i < datas.length; i++) {
                    BaseSocketData baseData = new BaseSocketData(datas[i], ProtocolFieldMap.getFieldLayout());
                    if (baseData.getControlCMDType() == 'S') {
                        if ("000".equals(baseData.getControlCMD())) { // 下线
                            LKLog.i("main 仪器下线 ####> " + baseData.getApparatusSerial());

                            onDeviceOffline(baseData.getApparatusSerial());
                        } else if ("111".equals(baseData.getControlCMD())) { // 上线
                            LKLog.i("main 仪器上线 ===> " + baseData.getApparatusSerial());
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if ("CONNECT_ACTION".equals(msg)) {
            LKLog.e("main 接收数据 ==> CONNECT_ACTION");
        } else if ("CLOSE_ACTION".equals(msg)) {
            // Reconnects only while the screen is on, as reported by app.isScreenOff(). With the
            // screen off, a closed socket stays closed until another trigger calls
            // scheduleReconnect.
            if (!app.isScreenOff()) {
                scheduleReconnect();
            } else {
                LKLog.e("屏幕已锁 无法连接server socket..");
            }
        } else if ("ERROR_ACTION".equals(msg)) { // 动作错误的处理
            // An error triggers a reconnect only if the socket actually reports itself
            // disconnected.
            if (!SocketManager.getDefault().isConnected()) {
                if (!app.isScreenOff()) {
                    scheduleReconnect();
                } else {
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }
        }
    }

    /**
     * Message 123 reconnects the socket and is posted only by scheduleReconnect. Message 345 sends
     * the "001" control message once and is posted 3 seconds after onCreate.
     */
    Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 123: // 重新连接socket server
                    LKLog.e("main ERROR_ACTION 重新连接server socket..");
                    SocketManager.getDefault().connectToServer();
                    break;

                case 345:
                    byte[] controlMachine2 = SocketMessageBuilder
                            .getInstance().buildControlMessage(app.getAppId(),
                                    machine, "001");
                    SocketManager.getDefault().sendBytes(controlMachine2);

                    break;

            }
        }

    };

    /**
     * The forecast request runs on its own thread. If city is null, nothing is requested and the
     * real-time loop never starts.
     */
    private void requestWeather() {
        if (city != null) {
            BaiduWeatherService service = new BaiduWeatherService(context, city.getName(), weatherServiceListener);
            new Thread(service).start();
        }
    }

    /**
     * Only logs. Device state is handled in onActionResult.
     */
    @Override
    public void onSocketResult(byte action, String msg) {
        Log.i("EPI340MainActivity", "OnMachineResult" + msg);
    }

    /**
     * 数据依次映射到界面
     */

    private void applyCommandData(CommandData data) {
        LKLog.i("setViewContent ==> " + data.toString());

        // The power button was disabled in onCreate and is enabled only here, so power can't be
        // toggled before the first report for this machine.
        powerButton.setEnabled(true);
        // 工作状态
        windSpeed = Integer.parseInt(data.getModel().trim());
        // Example: "0000" gives timerOpen false, while "0030" or an empty string gives true.
        if ("0000".equals(data.getTimerClose())) {
            timerOpen = false;
        } else {
            timerOpen = true;
        }
        updateTimerView(timerOpen);
        // updateWindModel runs before updatePowerState on purpose. When power is off,
        // updatePowerState calls setWindSpeed(0), which replaces the wind images just drawn from
        // the model.
        updateWindModel(data.getModel());
        updatePowerState(data.getPowerStatus());
        // This reparses the model to set the auto background. windSpeed ends up as the model
        // value, with the same number assigned three times in this method.
        updateModeState(data.getModel());
        updateIonState(data.getIon());
        updateSleepView(data.getBabyLock());
        updateAirQualityRing(data.getAirQuality());
        updateSensors(data.getT(), data.getShidu(), data.getPpm(),
                data.getHeap(), data.getParticle(), data.getLiveness());

        updateQualityLabel(data.getAirQuality());
        updateHealthIndicator(data.getTOVCAlert());
        updateFaultIndicator(data.getKLAlert());

    }

    /**
     * Shows the pressed sleep background only for "q". Any other value shows normal.
     */
    private void updateSleepView(String sleepStatue) {
        RelativeLayout parent = (RelativeLayout) sleepView.getParent();
        // 睡眠状态
        if (sleepStatue.equals("q")) {
            parent.setBackgroundResource(R.drawable.bg_sm_press);
        } else {
            parent.setBackgroundResource(R.drawable.bg_sm_normal);
        }
    }

    /**
     * Renders the humi reading as digit images through showDigits.
     */
    private void updateSensors(String temp, String humi, String co2, String co,
                               String pm25, String ako) {
        // 湿度
        showDigits(humi);
    }

    /**
     * Pressed background when the timer is open, normal otherwise.
     */
    private void updateTimerView(boolean ot) {
        RelativeLayout parent = (RelativeLayout) timerView.getParent();
        if (ot) {
            parent.setBackgroundResource(R.drawable.bg_fs_press);
        } else {
            parent.setBackgroundResource(R.drawable.bg_fs_normal);
        }
    }

    /**
     * Must run after bindViews, because it dereferences every bound control.
     */
    private void bindListeners() {
        powerButton.setOnTouchListener(powerTouchListener);
        autoView.setOnTouchListener(autoTouchListener);
        windView.setOnTouchListener(windTouchListener);
        sleepView.setOnTouchListener(sleepTouchListener);
        muteView.setOnTouchListener(muteTouchListener);
        ionView.setOnTouchListener(ionTouchListener);
        timerView.setOnTouchListener(timerTouchListener);
        airQualityDetailButton.setOnClickListener(airQualityClickListener);
        filterDetailButton.setOnClickListener(filterClickListener);
    }

    /**
     * Any child screen started with 654321 (timer, air quality or filter) sends "023" on return,
     * whatever resultCode it reports. The resultCode is only stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        LKLog.d("EPI340MainActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);

        switch (requestCode) {
            case 654321:
                // refresh
                byte[] controlMachine = SocketMessageBuilder.getInstance()
                        .buildControlMessage(app.getAppId(), machine, "023");
                SocketManager.getDefault().sendBytes(controlMachine);
                break;

            default:
                break;
        }
    }

    /**
     * Back closes this screen with finish(). Every key, Back included, is reported as unhandled by
     * returning false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Debounces reconnects: calls within one second of each other leave a single pending 123
     * message, so connectToServer runs once, about a second after the last call.
     */
    private void scheduleReconnect() {
        socketHandler.removeMessages(123);
        socketHandler.sendEmptyMessageDelayed(123, 1000);
    }

    /**
     * Maps speed 0 to 6 onto a label image and a windmill animation. Values outside 0 to 6 leave
     * both images unchanged. Speeds 2 and 6 share animation 3, and speeds 3 and 5 share animation
     * 5.
     */
    private void setWindSpeed(int windSpeed) {
        System.out.println(" 风速 ==> " + windSpeed);
        switch (windSpeed) {
            case 1:// 低风
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_ds_wz);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_1);
                break;
            case 0:// 关
                windSpeedImageView.setBackgroundResource(R.drawable.shuzi_0);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_0);
                break;
            case 4:
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_sm);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_4);
                break;
            case 5:// 强
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_ql);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_5);
                break;
            case 6:// 自动
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_zd);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_3);
                break;
            case 2:// 中风
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_epi_zs_wz);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_3);
                break;
            case 3:// 高风
                windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_epi_gs_wz);
                windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_5);
                break;

            default:
                break;
        }
        // 风扇旋转
        Drawable bg = windmillImageView.getBackground();
        if (bg != null) {
            if (bg.getClass().equals(AnimationDrawable.class)) {
                if (((AnimationDrawable) bg).isRunning()) {
                    ((AnimationDrawable) bg).stop();
                }
                ((AnimationDrawable) bg).start();
            }
        }
    }

    /**
     * An empty or null value returns early. An unparsable value leaves level at 0, which matches
     * no case, so the ring and text keep their previous state. Levels 1, 2 and 3 set blue, yellow
     * and red with matching labels.
     */
    private void updateAirQualityRing(String quality) {
        if (quality == null || "".equals(quality)) {
            return;
        }
        int level = 0;
        try {
            level = Integer.parseInt(quality.trim());
        } catch (Exception e) {
        }
        TextView aqView = (TextView) findViewById(R.id.air_quality_text_view);
        switch (level) {
            case 1:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_blue);
                aqView.setText("优");
                break;
            case 2:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_yellow);
                aqView.setText("中等");
                break;
            case 3:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_red);
                aqView.setText("差");
                break;
        }
    }

    /**
     * Same level mapping as updateAirQualityRing, but the label goes to wendu_textView, the view
     * also held in temperatureTextView. The ring is set a second time to the same colour.
     */
    private void updateQualityLabel(String quality) {
        TextView descView = (TextView) findViewById(R.id.wendu_textView);
        if (quality == null || "".equals(quality)) {
            return;
        }
        int level = 0;
        try {
            level = Integer.parseInt(quality.trim());
        } catch (Exception e) {
        }
        switch (level) {
            case 1:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_blue);
                descView.setText("优");
                break;
            case 2:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_yellow);
                descView.setText("中等");
                break;
            case 3:
                lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_red);
                descView.setText("差");
                break;
        }
    }

    /**
     * Compares serials case-insensitively. Example: "ab12" matches a machine id of "AB12". On a
     * match it toasts, returns RESULT_CANCELED with the 12-character machine id under
     * "machine_id", and finishes.
     */
    private void onDeviceOffline(String serial) {
        if (machine.getMachineID16().toUpperCase().equals(serial.toUpperCase())) {
            ViewUtil.toast(context, getResources().getString(R.string.Current_device_is_disconnected));
            Intent intent = new Intent(this, NewMachineListActivity.class);
            intent.putExtra("machine_id", machine.getMachineID12());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Empty or null leaves windSpeed and the images unchanged. A non-numeric value throws.
     */
    private void updateWindModel(String windModel) {
        if (windModel == null || "".equals(windModel)) {
            return;
        }
        windSpeed = Integer.parseInt(windModel.trim());
        setWindSpeed(windSpeed);
    }

    /**
     * 0 sets ion off with the normal background, 1 sets on with the pressed background, and 2 sets
     * on with the cy background. Other numbers change nothing. A missing or blank field is treated
     * as off.
     */
    private void updateIonState(String ionState) {
        RelativeLayout parent = (RelativeLayout) ionView.getParent();
        if (ionState != null && !"".equals(ionState.trim())) {
            int intVa = Integer.parseInt(ionState.trim());
            switch (intVa) {
                case 0:
                    ionOn = false;
                    parent.setBackgroundResource(R.drawable.bg_qlzq_normal);
                    break;
                case 1:
                    ionOn = true;
                    parent.setBackgroundResource(R.drawable.bg_qlzq_press);
                    break;
                case 2:
                    ionOn = true;
                    parent.setBackgroundResource(R.drawable.bg_qlzq_cy);
                    break;
            }
        } else { // 仪器没有该命令字的情况
            ionOn = false;
            parent.setBackgroundResource(R.drawable.bg_qlzq_normal);
        }
    }

    /**
     * refreshAutoView resets the auto background to normal for every mode except 6, but only while
     * connected. Mode 6 then sets the pressed background whether or not the socket is connected.
     */
    private void updateModeState(String modeState) {
        if ((modeState == null) || "".equals(modeState)) {
            return;
        }
        // 工作状态
        windSpeed = Integer.parseInt(modeState.trim());
        refreshAutoView(windSpeed);
        RelativeLayout ziParent = (RelativeLayout) autoView.getParent();
        RelativeLayout throttleParent = (RelativeLayout) sleepView.getParent();
        switch (windSpeed) {
            case 6:// 自动
                ziParent.setBackgroundResource(R.drawable.bg_zd_press);
                break;
        }


    }

    /**
     * Only "1" after trimming counts as on. Any other value, or null, turns the device off on
     * screen: the wind shows 0, all six controls are disabled, and both shutdown layers are shown
     * over them.
     */
    private void updatePowerState(String status) {
        if ((status != null) && "1".equals(status.trim())) {
            powerOn = true;
            powerButton.setBackgroundResource(R.drawable.ic_dy_open);
            muteView.setEnabled(true);
            sleepView.setEnabled(true);
            ionView.setEnabled(true);
            windView.setEnabled(true);
            autoView.setEnabled(true);
            timerView.setEnabled(true);
            shutdownLayer.setVisibility(View.GONE);
            shutdownLayer1.setVisibility(View.GONE);

        } else {
            setWindSpeed(0);

            powerOn = false;
            powerButton.setBackgroundResource(R.drawable.ic_dy_normal);
            muteView.setEnabled(false);
            sleepView.setEnabled(false);
            ionView.setEnabled(false);
            windView.setEnabled(false);
            autoView.setEnabled(false);
            timerView.setEnabled(false);
            shutdownLayer.setVisibility(View.VISIBLE);
            shutdownLayer1.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads the epi340_main layout.
     */
    private void bindViews() {
        temperatureTextView = (TextView) findViewById(R.id.wendu_textView);
        humidityTextView = (TextView) findViewById(R.id.shidu_textView);

        weatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);

        powerButton = (Button) findViewById(R.id.power_supply_button);
        windmillImageView = (ImageView) findViewById(R.id.windmill_image_view);
        windSpeedImageView = (ImageView) findViewById(R.id.wind_speed_image_view);

        muteView = findViewById(R.id.mute_view);
        autoView = findViewById(R.id.auto_view);
        sleepView = findViewById(R.id.sleep_view);
        windView = findViewById(R.id.win_view);
        ionView = findViewById(R.id.ion_view);


        noxiousGasLabel = (TextView) findViewById(R.id.noxious_gas_label);
        particleLabel = (TextView) findViewById(R.id.particle_label);
        carbonStrainerLabel = (TextView) findViewById(R.id.activated_carbon_strainer_label);
        heapStrainerLabel = (TextView) findViewById(R.id.heap_strainer_label);
        lightLoopImageView = (ImageView) findViewById(R.id.light_loop_image_view);
        timerView = findViewById(R.id.win_jiaqiang_view);


        airQualityDetailButton = (Button) findViewById(R.id.detail_air_quality);
        filterDetailButton = (Button) findViewById(R.id.detail_filter_info);

        shutdownLayer = (ImageView) findViewById(R.id.shutdown_layer);
        shutdownLayer1 = (ImageView) findViewById(R.id.shutdown_layer_1);
        // Clickable layers consume taps, so while they are visible in the power-off state, the
        // controls underneath receive nothing.
        shutdownLayer.setClickable(true);
        shutdownLayer1.setClickable(true);

        qualityTextView = (TextView) findViewById(R.id.quality_text_view);
        String textString = getResources().getString(R.string.air_quality);
        // The quality label is shown only when the air_quality string resource resolves to exactly
        // "AIR".
        if (textString.equals("AIR")) {
            qualityTextView.setVisibility(View.VISIBLE);
        } else {
            qualityTextView.setVisibility(View.GONE);
        }
        temperatureLayout = (RelativeLayout) findViewById(R.id.wendu_layout);
        humidityLayout = (RelativeLayout) findViewById(R.id.shidu_layout);

        topLayout = (RelativeLayout) findViewById(R.id.top_layout);

        logoImageView = (ImageView) findViewById(R.id.logo_imageview);
    }

    /**
     * Does nothing while disconnected. When connected, any speed except 6 resets the auto
     * background to normal, and 6 leaves it as it is.
     */
    private void refreshAutoView(int windSpeed) {
        if (SocketManager.getDefault().isConnected()) {
            RelativeLayout parent = (RelativeLayout) autoView.getParent();
            switch (windSpeed) {
                case 6:// 自动
                    break;
                default:
                    parent.setBackgroundResource(R.drawable.bg_zd_normal);
            }
        }
    }

    /**
     * "0" hides the fault icon, "1" shows icon_jiankang, and "2" shows icon_jinggao. Null or any
     * other value leaves the icon as it was.
     */
    private void updateFaultIndicator(String klAlert) {
        ImageView ivStatus = (ImageView) findViewById(R.id.yhfc_tishi);
        if (null != klAlert) {
            if ("0".equals(klAlert)) {
                ivStatus.setVisibility(View.GONE);
            } else if ("1".equals(klAlert)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setBackgroundResource(R.drawable.icon_jiankang);
            } else if ("2".equals(klAlert)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setBackgroundResource(R.drawable.icon_jinggao);
            }
        }
    }

    /**
     * Same mapping as updateFaultIndicator, applied to the yhqt_tishi icon from the TOVC alert
     * field.
     */
    private void updateHealthIndicator(String tovcAlert) {
        ImageView ivStatus = (ImageView) findViewById(R.id.yhqt_tishi);
        if (null != tovcAlert) {
            if ("0".equals(tovcAlert)) {
                ivStatus.setVisibility(View.GONE);
            } else if ("1".equals(tovcAlert)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setBackgroundResource(R.drawable.icon_jiankang);
            } else if ("2".equals(tovcAlert)) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setBackgroundResource(R.drawable.icon_jinggao);
            }
        }
    }

    /**
     * Clears the digit row on every call, so an empty or null value leaves it blank. Example:
     * "045" parses to 45, the text view shows "45", and two 12×20 digit images for '4' and '5' are
     * added. A non-numeric value throws after the row has been cleared.
     */
    private void showDigits(String sdValue) {

        LinearLayout shuziLayDetail = (LinearLayout) findViewById(R.id.shuzi_layout_shidu);
        shuziLayDetail.removeAllViews();
        if (sdValue != null && !"".equals(sdValue)) {
            String value = "" + Integer.parseInt(sdValue);
            humidityTextView.setText(value);
            char[] chars = value.toCharArray();


            for (int i = 0; i < chars.length; i++) {
                shuziLayDetail
                        .addView(DigitImageUtils
                                .createCharImage(context, chars[i], 12, 20));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Order matters here. The layout is set before bindViews, views are bound before
     * bindListeners, and machine and city are read before any weather or socket work. The power
     * button stays disabled until the first report, and the "001" message is sent 3 seconds later
     * through socketHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epi340_main);
        context = this;
        inflater = LayoutInflater.from(context);
        app = (MainApplication) getApplication();
        machine = (Machine) this.getIntent().getSerializableExtra("machine");
        city = app.locationInfo.city;
        bindViews();
        bindListeners();
        requestWeather();
        powerButton.setEnabled(false);

        socketHandler.sendEmptyMessageDelayed(345, 3000);
    }

    /**
     * Removing all messages stops the minute weather loop and any pending reconnect or "001" send
     * from running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        weatherRealTimeHandler.removeCallbacksAndMessages(null);
        socketHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
