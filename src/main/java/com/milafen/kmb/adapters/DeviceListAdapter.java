/*
 * Shows one row per DeviceSettings entry, displaying the device name and reusing recycled rows
 * through a holder kept in the view's tag.
 */
package com.milafen.kmb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bluetooth.DeviceSettings;

import com.milafen.kmbui.R;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    public final List<DeviceSettings> devices;
    public final LayoutInflater inflater;

    public DeviceListAdapter(Context context, List<DeviceSettings> list) {
        this.devices = list;
        this.inflater = LayoutInflater.from(context);
    }

    public static final class DeviceViewHolder {
        public TextView deviceName;
    }

    @Override
    public final int getCount() {
        return this.devices.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.devices.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder deviceViewHolder;
        if (view == null) {
            // Inflated with a null parent, so the list does not supply layout params for the row's
            // root.
            view = this.inflater.inflate(R.layout.bt_device_list_item, null);
            deviceViewHolder = new DeviceViewHolder();
            deviceViewHolder.deviceName = (TextView) view.findViewById(R.id.device_item);
            ImageView imageView = (ImageView) view.findViewById(R.id.chkVehicleSelected);
            view.setTag(deviceViewHolder);
        } else {
            deviceViewHolder = (DeviceViewHolder) view.getTag();
        }
        // The name is set on every bind, so a recycled row never keeps a previous device's name.
        deviceViewHolder.deviceName.setText(this.devices.get(i).name);
        return view;
    }
}
