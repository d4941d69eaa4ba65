/*
 * Callbacks for receiving a device's firmware version with its address, or a version reset.
 */
package com.obvelia.app.radleybot.activity;

public abstract interface FirmwareInfoListener {

	public abstract void onFirmwareInfo(String address, byte[] fwversion);

	public abstract void onFirmwareData(byte[] fwversion, boolean reset);
}
