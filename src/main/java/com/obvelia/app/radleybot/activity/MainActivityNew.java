/*
 * Runs the main dashboard screen for a Bluetooth-connected vehicle. onCreate binds the views,
 * takes the shared BLEServiceTpad from StartUpActivity, starts a connection and registers a
 * receiver for GATT broadcasts. The static handleData dispatches each packet on its first byte: it
 * updates the ride fields, redraws the ring and trip views, notifies the static listeners or
 * clears the service's pending command. A sync flow made of startSync, the shared static Handler
 * and syncTimeout keeps a modal ProgressDialog open until showSyncResult closes it. uiType is set
 * by onResume, the speed button and the menu callbacks a() and b(), and it decides what a
 * firmware-version reply does.
 */
package com.obvelia.app.radleybot.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.l;
import com.jeremyfeinstein.slidingmenu.lib.n;
import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.ByteFormatter;
import com.obvelia.app.radleybot.dialog.GyroMarker;
import com.obvelia.app.radleybot.fragment.MenuLeftFragment;
import com.obvelia.app.radleybot.view.RingView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Handles clicks and long clicks for the dashboard controls and implements l and n through a() and
 * b(). onCreate passes this activity, cast to each of those types, to the sliding menu.
 */
public class MainActivityNew extends SlidingFragmentActivity implements View.OnClickListener,
        View.OnLongClickListener,
        l,
        n {
    final static String logTag = MainActivityNew.class.getSimpleName();

    private ImageView scooterImage;
    /**
     * Set from the DEVICE_ADDRESS extra in onCreate, together with the static deviceAddress, and
     * used for every connect call.
     */
    public String address = null;
    /**
     * Read by onClick to gate the controls, by startSync to decide whether a dialog is shown, and
     * by onDestroy to decide whether to disconnect.
     */
    boolean connected = false;

    /**
     * Set true by onLongClick and cleared by releaseBuzzer.
     */
    boolean buzzerHeld = false;            //记录喇叭是否按住
    BLEServiceTpad bleService;                //蓝牙管理服务对象
    public static String deviceAddress;                    //连接蓝牙设备的Mac地址

    float speed = 0.0f;                    //摩托车速度
    float mileage = 0.0f;                  //行车路程
    /**
     * Latched to the first nonzero mileage from a type 36 reply. resetCarData sets it back to 0 so
     * that the next reading latches again.
     */
    float startMileage = 0.0f;             //最初里程
    /**
     * Starts at 28 until a type 34 reply arrives. resetCarData sets it to 0.
     */
    byte batteryLevel = 28;                 //剩余电量
    /**
     * Divisor for the ring percentage in updateDisplay, so it must stay nonzero or the integer
     * division throws. It is also passed to RockerActivity as the MAX_SPEED extra.
     */
    public int maxSpeed = 40;
    private String defaultSpeedLimit = "32";

    float barVoltage = 0.0f;
    float gestureAngle = 0.0f;
    float temperature = 0.0f;
    float batteryVoltage = 0.0f;

    byte adultChildMode = 0;
    /**
     * Filled from bytes 1 to 4 of a type 6 reply. When the first byte is 0, the speed-mode button
     * starts a sync instead of opening SpeedActivity.
     */
    byte[] fwVersionBytes = new byte[4];
    private String deviceName;
    ImageView bluetoothButton;

    /**
     * Command byte sent by the speed-mode button while no firmware version is stored.
     */
    static final byte MODE_MAX_SPEED = 5;

    /**
     * Sent with argument 1 when the buzzer button is long-pressed.
     */
    static final byte SET_BUZZER_TYPE = 92;

    /**
     * Four seconds in milliseconds. startSync arms syncTimeout with it, and a type 6 reply on the
     * main page arms it again.
     */
    static final long SYNC_TIMEOUT = 4*1000;

    private static final int REQUEST_CODE_SPEED_LIMIT = 1;

    byte[] lastPacket;

    private TextView yijinText, xingshiText;
    private RingView speedRing;

    private TextView tripText;
    private TextView batteryText;
    private ImageView homeImage;

    private LinearLayout speedModeLayout;
    private LinearLayout buzzerModeLayout;
    private LinearLayout lightModeLayout;
    private LinearLayout bleModeLayout;
    private LinearLayout settingLayout;

    private LinearLayout kmLayout1;
    private LinearLayout kmLayout2;

    private TextView speedModeText, buzzerModeText , lightModeText, bleModeText;

    private ImageView speedModeIcon;
    private ImageView buzzerModeIcon;
    private ImageView lightModeIcon;
    private ImageView bleModeIcon;

    private String language;

    /* SlidingMenu */
    Fragment menuFragment;

    /**
     * Decides where firmware replies go. onResume and a() set UI_MAIN, b() sets UI_SETTING and the
     * speed-mode button sets UI_LIMIT_MODE. The type 6 branch of handleData checks this value.
     */
    UiPage uiType = UiPage.UI_MAIN;

    /**
     * Redraws speed, trip distance and battery in one pass, so every caller passes all three
     * current values even when only one of them changed. A negative speed is clamped to 0 first.
     */
    final void updateDisplay(float cur_spd, float cur_km, byte cur_bat) {
        if(cur_spd < 0) {
            cur_spd = 0;
        }
        // The cast applies to cur_spd before the multiplication, so the fraction is dropped first.
        // With maxSpeed 40, 20.7 km/h gives 20*100/40 = 50. A speed of 50 km/h gives 125, which is
        // capped to 100 below.
        int value = (int) cur_spd * 100 / maxSpeed;
        if (value > 100) {
            Log.e(logTag, "progress: "+100);
            value = 100;
        }
        // The ring gets the capped percentage for its arc and the truncated speed as the number it
        // shows.
        speedRing.setProgress(value, (int) cur_spd);

        // String.format follows the default locale, so the replace turns a comma decimal separator
        // into a dot, for example 3,50km becomes 3.50km.
        tripText.setText(String.format("%.02fkm", cur_km).replace(",", "."));

        // Each threshold picks the nearest lower image: 95 shows battery_100, 75 shows battery_80
        // and 8 or less shows battery_0. cur_bat is a signed byte, so a raw charge above 127
        // arrives negative and also shows battery_0.
        if (cur_bat > 90) {
            scooterImage.setBackgroundResource(R.drawable.battery_100);
        } else if (cur_bat > 70) {
            scooterImage.setBackgroundResource(R.drawable.battery_80);
        } else if (cur_bat > 50) {
            scooterImage.setBackgroundResource(R.drawable.battery_60);
        } else if (cur_bat > 30) {
            scooterImage.setBackgroundResource(R.drawable.battery_40);
        } else if (cur_bat > 8) {
            scooterImage.setBackgroundResource(R.drawable.battery_20);
        } else {
            scooterImage.setBackgroundResource(R.drawable.battery_0);
        }
        this.batteryText.setText(String.format("%d%%", cur_bat));
    }

    /**
     * Switches one of the four mode buttons between the red "on" style and the white "off" style,
     * keyed by that button's layout id. Any other id is ignored. enable is unboxed in each if, so
     * passing null throws.
     */
    final void setModeIndicator(int modeResId, Boolean enable) {
        switch (modeResId) {
            case R.id.ll_mode_speed:
                if (enable) {
                    speedModeIcon.setBackgroundResource(R.drawable.mode_limit_speed_on);
                    speedModeText.setTextColor(getResources().getColor(R.color.bg_red));
                } else {
                    speedModeIcon.setBackgroundResource(R.drawable.mode_limit_speed_off);
                    speedModeText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.ll_mode_buzzer:
                if (enable) {
                    buzzerModeIcon.setBackgroundResource(R.drawable.mode_buzzer_on);
                    buzzerModeText.setTextColor(getResources().getColor(R.color.bg_red));
                } else {
                    buzzerModeIcon.setBackgroundResource(R.drawable.mode_buzzer_off);
                    buzzerModeText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.ll_mode_light:
                if (enable) {
                    lightModeIcon.setBackgroundResource(R.drawable.mode_light_on);
                    lightModeText.setTextColor(getResources().getColor(R.color.bg_red));
                } else {
                    lightModeIcon.setBackgroundResource(R.drawable.mode_light_off);
                    lightModeText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.ll_mode_ble:
                if (enable) {
                    bleModeIcon.setBackgroundResource(R.drawable.mode_ble_ctl_on);
                    bleModeText.setTextColor(getResources().getColor(R.color.bg_red));
                } else {
                    bleModeIcon.setBackgroundResource(R.drawable.mode_ble_ctrl_off);
                    bleModeText.setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * The three listeners are static, so they are shared by every instance and stay in place until
     * a setter replaces them.
     */
    static CarStateListener carStateListener = null;

    /**
     * Receives the firmware bytes when the side menu opens, and the device address and version
     * when a type 6 reply arrives while uiType is UI_SETTING.
     */
    static FirmwareInfoListener settingListener = null;

    /**
     * Receives data[1] of a type 97 reply. It is skipped when null.
     */
    static VoltageListener voltageListener = null;

    public static void setCarStateListener(CarStateListener listener) {
        carStateListener = listener;
    }

    public static void setSettingListener(FirmwareInfoListener listener) {
        settingListener = listener;
    }

    public static void setVoltageListener(VoltageListener listener) {
        voltageListener = listener;
    }

    /**
     * Static, so one Handler, bound to the looper of the thread that loads the class, schedules
     * the timeouts of all instances. removeCallbacks matches by runnable, so each instance cancels
     * only its own syncTimeout.
     */
    static Handler handler = new Handler();
    /**
     * Non-null and showing only while a sync is running. showSyncResult and the type 79 branch use
     * isShowing as their "sync pending" test.
     */
    ProgressDialog syncDialog = null;

    /**
     * Does nothing unless the dialog is showing, so a late reply or timeout after the dialog has
     * closed produces no toast. PROGRESS_NONE closes the dialog without any toast.
     */
    private void showSyncResult(ProgressState state) {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
            if (ProgressState.PROGRESS_FAILED == state) {
                Toast.makeText(
                        MainActivityNew.this,
                        getResources().getString(
                                R.string.tip_sync_info_failed),
                        Toast.LENGTH_SHORT).show();
            } else if (ProgressState.PROGRESS_OK == state) {
                Toast.makeText(MainActivityNew.this,
                        getResources().getString(
                                R.string.tip_sync_info_ok),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* sync time out */
    Runnable syncTimeout = new SyncFailedRunnable(this);

    /**
     * Removes any pending timeout before posting a new one, so a second call still leaves only one
     * timeout pending. The dialog cannot be cancelled by the user and stays open until
     * showSyncResult dismisses it.
     */
    final void startSync() {
        if (connected) {
            handler.removeCallbacks(syncTimeout);
            handler.postDelayed(syncTimeout, SYNC_TIMEOUT);

            syncDialog = new ProgressDialog(MainActivityNew.this,
                    R.style.progressDialog);
            syncDialog.setMessage(this.getResources().getString(
                    R.string.tip_sync_info_doing));
            syncDialog.setCanceledOnTouchOutside(false);
            syncDialog.setCancelable(false);
            syncDialog.show();
        } else {
            // While disconnected no dialog is shown. The PROGRESS_NONE call only closes a dialog
            // still open from an earlier sync.
            handler.removeCallbacks(syncTimeout);
            showSyncResult(ProgressState.PROGRESS_NONE);
        }
    }

    /**
     * Sends all four sensor values together, so each reply of type 35, 82, 83 or 87 also passes on
     * the latest values of the other three.
     */
    final void notifyCarState() {
        if (carStateListener != null) {
            carStateListener.onCarStateChanged(temperature, barVoltage,
                    gestureAngle, batteryVoltage);
        }
    }

    /** Clears the live ride values and the stored firmware version. */
    static void resetCarData(MainActivityNew activity) {
        activity.speed = 0.0f;
        activity.mileage = 0.0f;
        activity.startMileage = 0.0f;
        activity.batteryLevel = 0;
        // The display is redrawn with the zeroed values. Clearing the firmware bytes afterwards
        // makes the next speed-mode tap run a sync again.
        activity.updateDisplay(activity.speed, activity.mileage, activity.batteryLevel);
        Arrays.fill(activity.fwVersionBytes, (byte) 0);
    }

    /**
     * Runs a UiUpdateTask for the given state on the UI thread, so it can be called from any
     * thread.
     */
    static void postUiState(MainActivityNew activity, int state) {
        activity.runOnUiThread(new UiUpdateTask(activity, state));
    }

    /**
     * Package-level static wrapper that gives other classes access to the private showSyncResult.
     */
    static void notifySyncResult(MainActivityNew activity, ProgressState state) {
        activity.showSyncResult(state);
    }

    static void setBuzzerIndicator(MainActivityNew activity, Boolean enable) {
        activity.setModeIndicator(R.id.ll_mode_buzzer, enable);
    }

    /**
     * Clears only the flag. It does not change the buzzer indicator or send any command.
     */
    static void releaseBuzzer(MainActivityNew activity) {
        activity.buzzerHeld = false;
    }

    /**
     * Handles a packet received from the car; the first byte is the response type,
     * the following four bytes carry the value.
     */
    static boolean handleData(MainActivityNew activity, byte[] data) {
        // data needs at least one byte. A packet shorter than 5 bytes leaves value as four zero
        // bytes, so the float cases read zeros. The cases that read data[1] directly still need at
        // least two bytes.
        byte type = data[0];
        byte[] value = new byte[4];
        if (data.length >= 5) {
            System.arraycopy(data, 1, value, 0, 4);
        }
        switch (type) {
            // Firmware version reply. This copy reads bytes 1 to 4 directly and does not use the
            // length check applied to value.
            case 6:
                Log.i(logTag, "get fw version " + ByteFormatter.toHex(value) + " uiType:" + activity.uiType);
                System.arraycopy(data, 1, activity.fwVersionBytes, 0, 4);
                BLEServiceTpad.cancelPendingCommand();
                // On the main page, command 78 is sent and the 4 s timeout is restarted, so the
                // dialog stays open for a later reply such as type 79. On the settings page the
                // version goes to settingListener. On the speed-limit page the reply ends the sync
                // as successful.
                if (UiPage.UI_MAIN == activity.uiType) {
                    BLEServiceTpad.sendCommand((byte) 78);
                    handler.removeCallbacks(activity.syncTimeout);
                    handler.postDelayed(activity.syncTimeout, SYNC_TIMEOUT);
                } else if (UiPage.UI_SETTING == activity.uiType) {
                    settingListener.onFirmwareInfo(deviceAddress, activity.fwVersionBytes);
                } else if (UiPage.UI_LIMIT_MODE == activity.uiType) {
                    handler.removeCallbacks(activity.syncTimeout);
                    activity.showSyncResult(ProgressState.PROGRESS_OK);
                }
                // The first version byte is saved as unsigned, for example byte -2 is saved as
                // 254.
                BLEServiceTpad.saveFwVersion(activity.fwVersionBytes[0] & 0xff);
                break;
            case 33:
                // ByteFormatter turns the four value bytes into a float. The display is then
                // redrawn.
                activity.speed = ByteFormatter.bytesToFloat(value);
                activity.updateDisplay(activity.speed, activity.mileage, activity.batteryLevel);
                Log.i(logTag, "Speed = " + activity.speed);
                break;
            case 34:
                // Charge is the single byte data[1], not the four-byte value.
                activity.batteryLevel = data[1];
                Log.e(logTag, "Charge = " + activity.batteryLevel);
                activity.updateDisplay(activity.speed, activity.mileage, activity.batteryLevel);
                break;
            case 35:
                activity.temperature = ByteFormatter.bytesToFloat(value);
                Log.e(logTag, "temperature = " + activity.temperature + " carStateCallback: " + carStateListener);
                activity.notifyCarState();
                break;
            case 36: {
                // Mileage only moves forward: with 3.2 stored, a reading of 3.1 is ignored.
                // Readings under 0.005 become zero, so they never raise the stored mileage above
                // 0.
                float newMileage = ByteFormatter.bytesToFloat(value);
                if (newMileage < 0.005) {
                    newMileage = 0.0f;
                }
                if (newMileage > activity.mileage) {
                    activity.mileage = newMileage;
                    activity.updateDisplay(activity.speed, activity.mileage, activity.batteryLevel);
                }
                // Stays 0 until the stored mileage first becomes nonzero, then keeps that first
                // value.
                if (0.0f == activity.startMileage) {
                    activity.startMileage = activity.mileage;
                }
                Log.e(logTag, "temp2: " + newMileage + "  start mileage: " + activity.mileage + " start_mileage_init:" + activity.startMileage);
                break;
            }
            case 37: {
                Log.e(logTag, "car error = " + data[1]);
                // Codes 1 to 11 select the matching tip_error string resource.
                byte errorCode = data[1];
                // Codes outside 1 to 11 leave the message empty, and logMessage is still called
                // with that empty string.
                String message = "";
                switch (errorCode) {
                    case 1:
                        message = activity.getResources().getString(R.string.tip_error1);
                        break;
                    case 2:
                        message = activity.getResources().getString(R.string.tip_error2);
                        break;
                    case 3:
                        message = activity.getResources().getString(R.string.tip_error3);
                        break;
                    case 4:
                        message = activity.getResources().getString(R.string.tip_error4);
                        break;
                    case 5:
                        message = activity.getResources().getString(R.string.tip_error5);
                        break;
                    case 6:
                        message = activity.getResources().getString(R.string.tip_error6);
                        break;
                    case 7:
                        message = activity.getResources().getString(R.string.tip_error7);
                        break;
                    case 8:
                        message = activity.getResources().getString(R.string.tip_error8);
                        break;
                    case 9:
                        message = activity.getResources().getString(R.string.tip_error9);
                        break;
                    case 10:
                        message = activity.getResources().getString(R.string.tip_error10);
                        break;
                    case 11:
                        message = activity.getResources().getString(R.string.tip_error11);
                        break;
                    default:
                        break;
                }
                ByteFormatter.logMessage(message);
                break;
            }
            // Acknowledgement replies of type 68, 70, 77, 86, 89, 91 and 93 only log and clear the
            // service's pending command.
            case 68:
                Log.i(logTag, "limit Speed mode set ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 70:
                Log.i(logTag, "sport mode set ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 73:
                // Shows a fixed toast and leaves the pending command in place.
                Toast.makeText(activity.getApplicationContext(),
                        "\u5e73\u8861\u70b9\u8bbe\u7f6e\u5b8c\u6bd5, \u8bf7\u91cd\u542f\u5c0f\u8f66", Toast.LENGTH_SHORT).show();
                break;
            case 77:
                Log.i(logTag, "bar sensitivity set ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 79:
                // Init-data reply. The pending command is always cleared, but settings are saved
                // only while the sync dialog is still showing. After a timeout has closed the
                // dialog, the data is dropped with a log.
                BLEServiceTpad.cancelPendingCommand();
                if (activity.syncDialog != null && activity.syncDialog.isShowing()) {
                    Log.i(logTag, "get init data ok");
                    handler.removeCallbacks(activity.syncTimeout);
                    activity.showSyncResult(ProgressState.PROGRESS_OK);
                    // Byte layout: 1 limit speed, 2 sport mode, 3 bar sensitivity, 4 angle.
                    // Packets of 7 bytes or more add 5 adult/child mode and 6 location. Only a
                    // packet of exactly 8 bytes adds 7 voltage type. Each byte is saved as its
                    // signed decimal string.
                    if (data.length >= 5) {
                        BLEServiceTpad.saveSetting(BLEServiceTpad.limitSpeedKey, "" + data[1]);
                        BLEServiceTpad.saveSetting(BLEServiceTpad.sportModeKey, "" + data[2]);
                        BLEServiceTpad.saveSetting(BLEServiceTpad.KEY_BAR_SENSI, "" + data[3]);
                        BLEServiceTpad.saveSetting(BLEServiceTpad.KEY_ANGLE, "" + data[4]);
                        if (data.length >= 7) {
                            BLEServiceTpad.saveSetting(BLEServiceTpad.adultChildModeKey, "" + data[5]);
                            // adultChildMode changes only for 0 or 1. Any other byte is still
                            // saved to settings but leaves the field unchanged.
                            if (1 == data[5]) {
                                activity.adultChildMode = 1;
                            } else if (data[5] == 0) {
                                activity.adultChildMode = 0;
                            } else {
                                Log.d(logTag, "!!!!attion: adult and child switch mode is invalid.");
                            }
                            BLEServiceTpad.saveSetting(BLEServiceTpad.locationKey, "" + data[6]);
                            if (8 == data.length) {
                                BLEServiceTpad.saveSetting(BLEServiceTpad.voltageTypeKey, "" + data[7]);
                            }
                        }
                    } else {
                        Log.d(logTag, "init data is invalid.");
                    }
                } else {
                    Log.i(logTag, "get init data failed, timeout.");
                }
                break;
            case 81:
                // Logged only. Unlike the other acknowledgements, it does not clear the pending
                // command.
                Log.i(logTag, "driver mode switch set ok");
                break;
            case 82:
                // Types 82, 83 and 87 each read a float from value and then push all four sensor
                // values through notifyCarState.
                activity.batteryVoltage = ByteFormatter.bytesToFloat(value);
                Log.e(logTag, "battery_voltage = " + activity.batteryVoltage + " carStateCallback: " + carStateListener);
                activity.notifyCarState();
                break;
            case 83:
                activity.gestureAngle = ByteFormatter.bytesToFloat(value);
                Log.e(logTag, "gesture_angle = " + activity.gestureAngle + " carStateCallback: " + carStateListener);
                activity.notifyCarState();
                break;
            case 86:
                Log.i(logTag, "get rest angle ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 87:
                activity.barVoltage = ByteFormatter.bytesToFloat(value);
                Log.e(logTag, "bar_voltage = " + activity.barVoltage + " carStateCallback: " + carStateListener);
                activity.notifyCarState();
                break;
            case 89:
                Log.i(logTag, "get car status ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 91:
                Log.i(logTag, "get location data ok");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 93:
                Log.i(logTag, "get buzzer response");
                BLEServiceTpad.cancelPendingCommand();
                break;
            case 97:
                Log.i(logTag, "get car voltage response");
                BLEServiceTpad.cancelPendingCommand();
                if (voltageListener != null) {
                    // Needs at least two bytes. data[1] is passed on unchanged as the voltage
                    // type.
                    voltageListener.onVoltageType(data[1]);
                }
                break;
            default:
                Log.e(logTag, "UnKnown Data");
                break;
        }
        // Returns false for every packet type.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before any listener is attached or any connection can deliver a packet
        // that reaches updateDisplay. The launching Intent must carry the DEVICE_NAME and
        // DEVICE_ADDRESS extras. The GATT receiver is registered last.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_new);
        // language only drives the layout: French and Italian get smaller headings, and English
        // shows the second kilometre layout instead of the first.
        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        homeImage = (ImageView) findViewById(R.id.img_home);
        homeImage.setOnClickListener(this);

        Typeface lantingTf = Typeface.createFromAsset(getAssets(), "fonts/lanting_heijian.ttf");
        Typeface boldTf = Typeface.createFromAsset(getAssets(), "fonts/black2.ttf");

        speedRing = (RingView) findViewById(R.id.ring);
        speedRing.setUnit("km/h");
        // The ring shows 0% and 0 km/h until the first speed reply arrives.
        speedRing.setProgress(0, 0);

        yijinText = (TextView) findViewById(R.id.yijin_txt);
        xingshiText = (TextView) findViewById(R.id.xingshi_txt);
        yijinText.setTypeface(lantingTf);
        xingshiText.setTypeface(lantingTf);
        if (language.equals("fr") || language.equals("it")) {
            Log.e(logTag, "=== " + language + " language is detected");
            yijinText.setTextSize(19);
            xingshiText.setTextSize(19);
        }

        kmLayout1 = (LinearLayout) findViewById(R.id.ll_cur_km1);
        kmLayout2 = (LinearLayout) findViewById(R.id.ll_cur_km2);
        if (language.equals("en")) {
            kmLayout1.setVisibility(View.INVISIBLE);
            kmLayout2.setVisibility(View.VISIBLE);
        } else {
            kmLayout1.setVisibility(View.VISIBLE);
            kmLayout2.setVisibility(View.INVISIBLE);
        }

        batteryText = (TextView) findViewById(R.id.electricity_txt);
        tripText = (TextView) findViewById(R.id.trip_txt);
        tripText.setTypeface(boldTf);
        bluetoothButton = (ImageView) findViewById(R.id.bluetooth_btn);

        scooterImage = (ImageView) findViewById(R.id.scooter_img);

        speedModeIcon = (ImageView) findViewById(R.id.mode_speed);
        buzzerModeIcon = (ImageView) findViewById(R.id.mode_buzzer);
        lightModeIcon = (ImageView) findViewById(R.id.mode_light);
        bleModeIcon = (ImageView) findViewById(R.id.mode_ble);

        speedModeLayout = (LinearLayout) findViewById(R.id.ll_mode_speed);
        buzzerModeLayout = (LinearLayout) findViewById(R.id.ll_mode_buzzer);
        lightModeLayout = (LinearLayout) findViewById(R.id.ll_mode_light);
        bleModeLayout = (LinearLayout) findViewById(R.id.ll_mode_ble);
        speedModeText = (TextView) findViewById(R.id.tv_mode_speed);
        buzzerModeText = (TextView) findViewById(R.id.tv_mode_buzzer);
        lightModeText = (TextView) findViewById(R.id.tv_mode_light);
        bleModeText = (TextView) findViewById(R.id.tv_mode_ble);

        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);

        bluetoothButton.setOnClickListener(this);
        speedModeLayout.setOnClickListener(this);
        buzzerModeLayout.setOnClickListener(this);
        // The buzzer button has three listeners: click, long click and touch. The touch listener
        // receives every touch event on it, alongside the long press that starts the buzzer.
        buzzerModeLayout.setOnLongClickListener(this);
        buzzerModeLayout.setOnTouchListener(buzzerTouchListener);
        lightModeLayout.setOnClickListener(this);
        bleModeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // The left menu fragment fills the frame behind the main content. The sliding menu is then
        // configured and given this activity as its n and l callbacks, whose a() and b() set
        // uiType.
        menuFragment = new MenuLeftFragment();
        setBehindContentView(getLayoutInflater().inflate(R.layout.left_menu_frame, null));
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, menuFragment).commit();
        SlidingMenu sm = c();
        sm.a(0);
        sm.b(0);
        sm.j();
        sm.i();
        sm.a(.35f);
        sm.a((n) MainActivityNew.this);
        sm.a((l) MainActivityNew.this);


        // The service comes from a static field of StartUpActivity. If that field is null, or no
        // address was passed, no connection is started here.
        bleService = StartUpActivity.bleService;
        Intent intent = getIntent();
        final Bundle b = intent.getExtras();
        deviceName = b.getString("DEVICE_NAME");
        // The static deviceAddress gets the same value; handleData passes it to settingListener.
        address = deviceAddress = b.getString("DEVICE_ADDRESS");
        Log.e(logTag, "name:" + deviceName + " addr:" + address);
        Log.d(logTag, "##### mBleService: " + bleService + " mDeviceAddress: " + deviceAddress + " remote_addr_str: " + address + " language:" + language);
        if ((deviceAddress != null) && (bleService != null) && (address != null)) {
            bleService.connect(address);
        }

        registerReceiver(gattReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Receives the broadcasts matched by makeGattUpdateIntentFilter, from registration in onCreate
     * until onDestroy.
     */
    private final BroadcastReceiver gattReceiver = new BleStateReceiver(this);

    private GyroMarker dataCallback = new BleActivityListener(this);

    /**
     * 接收蓝牙服务发出的Intent
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action string must match the broadcast action exactly, or the receiver never fires
        // for it.
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        unregisterReceiver(gattReceiver);
        if (connected) {
            bleService.disconnect();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (R.id.ll_mode_buzzer == view.getId()) {
            Log.d(logTag, "== buzzer is long pressed.");
            buzzerHeld = true;
            setModeIndicator(R.id.ll_mode_buzzer, true);
            bleService.sendCommand(SET_BUZZER_TYPE, (byte) 1);
        }
        return false;
    }

    private View.OnTouchListener buzzerTouchListener = new BuzzerTouchListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    public void onClick(View ve) {
        if (R.id.ll_setting == ve.getId()) {
            Log.d(logTag, "Setting menu is pressed");
            c().d();
            return;
        } else if (R.id.img_home == ve.getId()) {
            // Shows the stored total mileage setting as a toast.
            Log.d(logTag, "total mail: " + bleService.getSetting(bleService.KEY_TOTAL_MILEAGE));
            Toast.makeText(MainActivityNew.this, bleService.getSetting(bleService.KEY_TOTAL_MILEAGE)+"", Toast.LENGTH_SHORT).show();
        }

        if (connected) {
            if (BLEServiceTpad.bleReady == false) {
                Log.d(logTag, "Haven't discover service, please wait.");
                return;
            }
        } else {
            if (R.id.bluetooth_btn == ve.getId()) {
                Log.d(logTag, "manual connect device.");
                if (BLEServiceTpad.connectionState == 0) {
                    Log.d(logTag,
                            "start to conect...");
                    bleService.connect(address);
                } else {
                    Log.d(logTag, "apk is connecting, don't connect again...");
                }
            } else {
                Toast.makeText(MainActivityNew.this, getResources().getString(R.string.msg_connect_first), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        switch (ve.getId()) {
            case R.id.bluetooth_btn:
                if (connected) {
                    Log.e(logTag, "manual disconnect remote device");
                    // Disconnects only when connectionState is 2.
                    if (2 == BLEServiceTpad.connectionState) {
                        bleService.disconnect();
                    }

                } else {
                    Log.d(logTag, "manual connect device.");
                    bleService.connect(address);
                    return;
                }
                break;

            case R.id.ll_mode_speed:
                // Sets UI_LIMIT_MODE first, so that a type 6 reply arriving while on this page
                // ends the sync. With no firmware version stored (first byte 0), the button sends
                // MODE_MAX_SPEED and starts a sync. Otherwise it opens SpeedActivity.
                uiType = UiPage.UI_LIMIT_MODE;

                if (fwVersionBytes[0] == 0) {
                    // 获取限速值
                    bleService.cancelPendingCommand();
                    bleService.sendCommand(MODE_MAX_SPEED);

                    // start to sync data
                    startSync();

                } else {
                    setModeIndicator(R.id.ll_mode_speed, true);
                    Intent intent = new Intent(MainActivityNew.this, SpeedActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SPEED_LIMIT);
                }
                break;

            case R.id.ll_mode_buzzer:
                //必须保持蓝牙连接状态
                break;
            case R.id.ll_mode_light:
                // make mode block or unblock
                Log.d(logTag, "mode buzzer is pressed, value: " + adultChildMode);
                // Toggles adultChildMode between 0 and 1, updates the light button and sends the
                // new value to the service.
                if (adultChildMode == 0) {
                    adultChildMode = 1;
                    lightModeIcon.setBackgroundResource(R.drawable.mode_light_on);
                    setModeIndicator(R.id.ll_mode_light, true);
                } else {
                    adultChildMode = 0;
                    lightModeIcon.setBackgroundResource(R.drawable.mode_light_off);
                    setModeIndicator(R.id.ll_mode_light, false);
                }
                bleService.setAdultChildMode(adultChildMode);
                break;
            case R.id.ll_mode_ble:
                Log.d(logTag, "mode ble ctl is pressed");
                setModeIndicator(R.id.ll_mode_ble, true);
                // maxSpeed is passed as a string extra.
                Intent intent = new Intent(MainActivityNew.this, RockerActivity.class);
                intent.putExtra("MAX_SPEED", String.valueOf(maxSpeed));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiType = UiPage.UI_MAIN;
        Log.d(logTag, "onResume uiType:" + uiType);
        speedModeIcon.setBackgroundResource(R.drawable.mode_limit_speed_off);
        speedModeText.setTextColor(getResources().getColor(R.color.white));
        bleModeIcon.setBackgroundResource(R.drawable.mode_ble_ctrl_off);
        bleModeText.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public final void a() {
        uiType = UiPage.UI_MAIN;
        Log.d(logTag, "MenuLeft onClose uiType:" + uiType);
    }

    @Override
    public final void b() {
        uiType = UiPage.UI_SETTING;
        Log.d(logTag, "MenuLeft onOpen uiType:" + uiType);

        if (settingListener != null) {
            settingListener.onFirmwareData(fwVersionBytes, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, "onStop");
    }

}
