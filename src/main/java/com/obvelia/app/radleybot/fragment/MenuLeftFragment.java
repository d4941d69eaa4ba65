/*
 * Side menu that lists the settings entries and runs firmware updates for the connected device.
 * Version bytes arrive through onFirmwareInfo or onFirmwareData and are kept in fwVersion, with
 * onFirmwareInfo also building preName, cancelling the sync timeout and starting the update when
 * the firmware item is pending. startFirmwareUpdate builds an SftpUtils client from the SFTP
 * fields and starts FirmwareDownloadThread. updateHandler's messages offer an upgrade or report
 * the latest version or a server failure, and otaHandler's message loads the chosen file and
 * starts the upgrade, all through this fragment's fields such as updating, preName, patchPath,
 * maxProgress and the two progress dialogs.
 */
package com.obvelia.app.radleybot.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.ByteFormatter;
import com.obvelia.app.radleybot.FirmwareUpdater;
import com.obvelia.app.radleybot.activity.AboutActivity;
import com.obvelia.app.radleybot.activity.AngleSettingActivity;
import com.obvelia.app.radleybot.activity.BarSensiActivity;
import com.obvelia.app.radleybot.activity.CarStateActivity;
import com.obvelia.app.radleybot.activity.FirmwareInfoListener;
import com.obvelia.app.radleybot.activity.LightActivity;
import com.obvelia.app.radleybot.activity.LocationActivity;
import com.obvelia.app.radleybot.activity.MainActivityNew;
import com.obvelia.app.radleybot.activity.SportActivity;
import com.obvelia.app.radleybot.activity.StartUpActivity;
import com.obvelia.app.radleybot.dialog.GyroStepListener;
import com.obvelia.utils.SftpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuLeftFragment extends Fragment implements FirmwareInfoListener {
	
	/**
	 * Copied from the static StartUpActivity.bleService in onCreateView, so it is null when no
	 * service was bound by then.
	 */
	BLEServiceTpad bleService;
	private ListView listView = null;

	private MenuItemAdapter menuAdapter;

	private String mDeviceName;
	private String mDeviceAddress;
	
	// ----------- 固件升级相关 ---------------//
	int[] fwVersion = new int[4];
	
	// 等待对话框
	ProgressDialog progressDialog;
	/**
	 * Made anew in each onCreateView; OtaFileHandler skips loading a file while it is null.
	 */
	FirmwareUpdater firmwareUpdater;
	
	/**
	 * Upgrade step count that OtaFileHandler reads from FirmwareUpdater before either progress
	 * dialog uses it as its max.
	 */
	int maxProgress;
	String preName;
	
	SftpUtils ftpDownloader;
	
	// Java UI事件线程
	static Handler uiHandler = new Handler();
	// 菜单列表
	List menuItems = new ArrayList();
	
	/**
	 * Message for showResultDialog; it starts empty, so that dialog shows no text until something
	 * sets it.
	 */
	String errorMessage = "";

	// The SFTP server and its account; the "sftp.port", "sftp.host", "sftp.user" and
	// "sftp.password" system properties set them. The app holds no account of its own.
	private int mPort = Integer.getInteger("sftp.port", 22);
	private String mHost = System.getProperty("sftp.host", "203.0.113.10");
	private String mAccount = System.getProperty("sftp.user");
	private String mPassword = System.getProperty("sftp.password");
	
	String mouseletDir = Environment.getExternalStorageDirectory().getPath() + "/mouselet/";
	String ftpPath = "/ftp";
	/**
	 * Set by OtaFileHandler to the OTA file's full path, or to that path plus an error note when
	 * the file is refused.
	 */
	String patchPath = "";
	
	/**
	 * Set by startFirmwareUpdate and cleared by UpdateMessageHandler when it reports the latest
	 * firmware or a server connection failure.
	 */
	Boolean updating = false;
	/**
	 * Compared in onFirmwareInfo: only ITEM_FW_UPDATE starts an update there, and any other value
	 * just closes the sync dialog.
	 */
	MenuItemType pendingItemType = MenuItemType.ITEM_NONE;
	
	ProgressDialog syncDialog = null;
	/**
	 * Cancelled by onFirmwareInfo through uiHandler.removeCallbacks, so it only fires if no
	 * firmware info arrives in time.
	 */
	Runnable syncTimeoutTask = new SyncTimeoutTask(this);
	
	Handler otaHandler = new OtaFileHandler(this);
	Handler updateHandler = new UpdateMessageHandler(this);
	GyroStepListener calibrationListener = new CalibrationListener(this);
	
	
	 /**
     * 获取应用版本名
     */
    public static String getAppVersionName(Context context) {
        // Stays null, and is returned as null, when the package manager can't find this app's own
        // package.
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versioncode = pi.versionCode;
            Log.d("MenuLeftFragment", "ver code: " + versioncode + " app name: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
	final void dismissSyncDialog() {
		// Tests null and showing, so it may run when no sync dialog exists or it is already
		// closed.
		if(syncDialog != null && syncDialog.isShowing()) {
			syncDialog.dismiss();
		}
	}
	final void startFirmwareUpdate() {
		// Zero in the first slot means no version was stored yet or onFirmwareData cleared it; a
		// version whose first byte is 0 gets the same toast.
		if(fwVersion[0] == 0) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.get_local_fw_ver_failed),
					Toast.LENGTH_SHORT).show();
		}
		else {
			updating = true;
			ftpDownloader = new SftpUtils(mHost, mAccount,
					mPassword, mPort);
            // 开启多线程下载OTA文件
			Log.d("MenuLeftFragment", "fw update update");
			new FirmwareDownloadThread(this).start();
		}
	}

	static void showUpgradeProgressDialog(MenuLeftFragment fragment) {
		// Reads maxProgress once for setMax, so it must be set first; setCancelable(false) keeps
		// the back key from closing it, and the negative button goes to UpgradeNegativeListener.
		fragment.progressDialog = new ProgressDialog(fragment.getActivity());
		fragment.progressDialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
		fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fragment.progressDialog.setMax(fragment.maxProgress);
		fragment.progressDialog.setProgress(0);
		fragment.progressDialog.setCancelable(false);
		fragment.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), new UpgradeNegativeListener(fragment));
		fragment.progressDialog.show();
	}

	static void showSyncDialog(MenuLeftFragment fragment) {
		fragment.syncDialog = new ProgressDialog(fragment.getActivity(), R.style.progressDialog);
		fragment.syncDialog.setMessage(fragment.getResources().getString(R.string.tip_sync_info_doing));
		fragment.syncDialog.setCanceledOnTouchOutside(false);
		fragment.syncDialog.setCancelable(false);
		fragment.syncDialog.show();
	}

	static void resetUpgradeUi(MenuLeftFragment fragment) {
		// Only drops the reference; a dialog still on screen stays open.
		fragment.progressDialog = null;
	}

	static void showResultDialog(MenuLeftFragment fragment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setMessage(fragment.errorMessage);
		builder.setTitle(fragment.getResources().getString(R.string.msg_tip));
		builder.setPositiveButton(fragment.getResources().getString(R.string.msg_ok), new DismissListener(fragment));
		builder.show();
	}

	@Override
	public final void onFirmwareInfo(String address, byte[] version) {
		Log.d("MenuLeftFragment", "update fw info, addr:"+ address + " fw ver:"+ByteFormatter.toHex(version));
		mDeviceAddress = address;
		// Reads four bytes with no length check, so version needs at least four; & 0xff maps
		// signed bytes to 0 to 255, so 0x01, 0x02, 0xFF, 0x00 gives 1, 2, 255, 0.
		for (int i = 0; i < 4; i++) {
            fwVersion[i] = version[i] & 0xff;
        }
 	    // With those values preName is 1.2.255.0.bin.
 	    preName = String.format("%d.%d.%d.%d.bin",fwVersion[0],fwVersion[1],fwVersion[2],fwVersion[3]);
		Log.d("MenuLeftFragment", "====> menu left mDeviceName:"+mDeviceName +" mDeviceAddress:" + mDeviceAddress + " preName:"+preName);
		uiHandler.removeCallbacks(syncTimeoutTask);
		if(MenuItemType.ITEM_FW_UPDATE == pendingItemType) {
			startFirmwareUpdate();
		}
		else {
			dismissSyncDialog();
		}
	}
	
	@Override
	public final void onFirmwareData(byte[] fwversion, boolean reset) {
		// reset sets all four slots to 0 and ignores fwversion, which may then be null; otherwise
		// only an array of exactly four bytes is copied, and null or any other length keeps the
		// old values.
		if(reset) Arrays.fill(fwVersion, 0);
		else {
			Log.d("MenuLeftFragment", "initFWInfo data:"+ByteFormatter.toHex(fwversion));
			if(fwversion != null && 4 == fwversion.length) {
				for (int i = 0; i < 4; i++) {
		            fwVersion[i] = fwversion[i] & 0xff;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("MenuLeftFragment", "MenuLeftFragment onCreateView");
		View view = inflater.inflate(R.layout.fragment_left_menu, container,
				false);

		bleService = StartUpActivity.bleService;
		
		// Passes this fragment to MainActivityNew; UiUpdateTask's reset call goes to
		// MainActivityNew.settingListener.
		MainActivityNew.setSettingListener(this);
		// ListView控件
		listView = (ListView) view.findViewById(R.id.listview_left_menu);
		
		//// 导入菜单项数据
		// A view made again (back from the back stack) lists the items once, not twice.
		menuItems.clear();
		// 灯设置
		Map tailItem = new HashMap();
		// Each item map holds image, title, imageTri and itemType, and most also hold a class;
		// MenuItemAdapter and MenuItemClickListener receive this list.
		tailItem.put("image", R.drawable.left_tail_light);
		tailItem.put("title", getResources().getString(R.string.tail_led_set));
		tailItem.put("imageTri", R.drawable.triangle_blue);
		tailItem.put("class", LightActivity.class);
		tailItem.put("itemType", MenuItemType.ITEM_LED_SET);
		menuItems.add(tailItem);
		// 陀螺仪校准
		Map gyroCalib = new HashMap();
		// No class entry here or on the firmware update item, so looking up class on either
		// returns null.
		gyroCalib.put("image", R.drawable.left_calib);
		gyroCalib.put("title", getResources().getString(R.string.gyro));
		gyroCalib.put("imageTri", R.drawable.triangle_blue);
		gyroCalib.put("itemType", MenuItemType.ITEM_GYRO_CALIB);
		menuItems.add(gyroCalib);
		// 运动模式
		Map sportMode = new HashMap();
		sportMode.put("image", R.drawable.sport_mode);
		sportMode.put("title", getResources().getString(R.string.sport_mode));
		sportMode.put("imageTri", R.drawable.triangle_blue);
		sportMode.put("class", SportActivity.class);
		sportMode.put("itemType", MenuItemType.ITEM_SPORT_MODE);
		menuItems.add(sportMode);
		// 平衡感度
		Map barSensi = new HashMap();
		barSensi.put("image", R.drawable.bar_sensi);
		barSensi.put("title", getResources().getString(R.string.bar_sensi));
		barSensi.put("imageTri", R.drawable.triangle_blue);
		barSensi.put("class", BarSensiActivity.class);
		barSensi.put("itemType", MenuItemType.ITEM_BAR_SENSI);
		menuItems.add(barSensi);
		// 角度设置
		Map angleSet = new HashMap();
		angleSet.put("image", R.drawable.angle_set);
		angleSet.put("title", getResources().getString(R.string.angle_set));
		angleSet.put("imageTri", R.drawable.triangle_blue);
		angleSet.put("class", AngleSettingActivity.class);
		angleSet.put("itemType", MenuItemType.ITEM_ANGLE_SET);
		menuItems.add(angleSet);
		// 地点设置
		Map location = new HashMap();
		location.put("image", R.drawable.location);
		location.put("title", getResources().getString(R.string.location));
		location.put("imageTri", R.drawable.triangle_blue);
		location.put("class", LocationActivity.class);
		location.put("itemType", MenuItemType.ITEM_LOCATION);
		menuItems.add(location);
		// 状态
		Map deviceState = new HashMap();
		deviceState.put("image", R.drawable.left_car_state);
		deviceState.put("title", getResources().getString(R.string.car_status));
		deviceState.put("imageTri", R.drawable.triangle_blue);
		deviceState.put("class", CarStateActivity.class);
		deviceState.put("itemType", MenuItemType.ITEM_STATUS);
		menuItems.add(deviceState);
		// 在线升级
		Map update = new HashMap();
		update.put("image", R.drawable.left_fw_update);
		update.put("title", getResources().getString(R.string.fw_update));
		update.put("imageTri", R.drawable.triangle_blue);
		update.put("itemType", MenuItemType.ITEM_FW_UPDATE);
		menuItems.add(update);
		// 关于FOTBOT
		Map aboutFotbot = new HashMap();
		aboutFotbot.put("image", R.drawable.left_about);
		aboutFotbot.put("title",
				getResources().getString(R.string.about_fotbot));
		aboutFotbot.put("imageTri", R.drawable.triangle_blue);
		aboutFotbot.put("class", AboutActivity.class);
		aboutFotbot.put("itemType", MenuItemType.ITEM_ABOUT);
		menuItems.add(aboutFotbot);
		
		// 适配menu
		menuAdapter = new MenuItemAdapter(this,
				getActivity(), menuItems);
		// 菜单控件添加数据
		listView.setAdapter(menuAdapter);
		// 设置菜单项点击事件
        listView.setOnItemClickListener(new MenuItemClickListener(this));

        // A new FirmwareUpdater per view, given mDeviceAddress as it is at this point and an
        // UpgradeCallback bound to this fragment.
        firmwareUpdater = new FirmwareUpdater(getActivity(), mDeviceAddress, new UpgradeCallback(this));
		return view;
	}
	
}
