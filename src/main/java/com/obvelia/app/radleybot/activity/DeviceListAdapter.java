/*
 * Backs the scan result list. Devices are added without duplicates, kept sorted, and drawn into
 * rows whose text views are cached in a DeviceViewHolder tag. The shown name comes from the list
 * position, not the device, so a device's label can change when a later add reorders the list.
 */
package com.obvelia.app.radleybot.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BleDevice;

import java.util.ArrayList;
import java.util.Collections;

final class DeviceListAdapter extends BaseAdapter {
	private ArrayList devices;
	private LayoutInflater inflater;

	final StartUpActivity activity;

	public DeviceListAdapter(final StartUpActivity startupActivity) {
		super();
		this.devices = new ArrayList();
		this.activity = startupActivity;
		this.inflater = startupActivity.getLayoutInflater();
	}

	public final BleDevice getDevice(int position) {
		return (BleDevice) this.devices.get(position);
	}

	public final void clear() {
		this.devices.clear();
	}

	public final void addDevice(BleDevice device) {
		// contains uses BleDevice.equals, so a repeated scan result that compares equal is ignored
		// and no sort happens.
		if (!this.devices.contains(device)) {
			this.devices.add(device);
			// Sorting on each add changes positions, so a position from getDevice is only good
			// until the next add. The order is whatever DeviceNameComparator defines.
			Collections.sort(this.devices, new DeviceNameComparator());
		}
	}

	public final int getCount() {
		return this.devices.size();
	}

	public final Object getItem(int position) {
		return this.devices.get(position);
	}

	public final long getItemId(int position) {
		// Ids are positions, so they shift whenever a new add re-sorts the list.
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		// Only a new row is inflated and gets its views looked up. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new DeviceViewHolder(activity);
			convertView = this.inflater.inflate(R.layout.search_listview, null);

			holder.carText = ((TextView) convertView.findViewById(R.id.tv_car));
			holder.addressText = ((TextView) convertView.findViewById(R.id.tv_addr));
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		// The number is 1-based: position 0 shows the prefix followed by 1, and position 4 shows
		// it followed by 5.
		StringBuilder nameStringbuilder = new StringBuilder("LongYin-BOT");
		nameStringbuilder.append(position + 1);

		holder.carText.setText(nameStringbuilder.toString());

		BleDevice device = (BleDevice) this.devices.get(position);

		holder.addressText.setText(device.getAddress());

		return convertView;
	}
}
