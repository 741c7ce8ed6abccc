/*
 * The list of devices found by the Bluetooth scan: one row per address with its name (the address
 * where the device has no name), its address and the distance value from its signal strength.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists in step by index: the device at position i in devices has its distance text at
 * position i in rssis, so every change adds, sets or clears both together.
 */
public class BleDeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private List<String> rssis = new ArrayList<String>();

    public BleDeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 添加设备；已在列表中的设备（同一地址）只更新距离
     */
    public void addDevice(BluetoothDevice device, String rssi) {
        // Matches by address, so a device reported again by a later scan result keeps its row and
        // position; for example, a second report for the device at index 2 only replaces rssis[2].
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(device.getAddress())) {
                rssis.set(i, rssi);
                return;
            }
        }
        // A new address goes to the end of both lists, so rows stay in the order in which devices
        // were first found.
        devices.add(device);
        rssis.add(rssi);
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
        rssis.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates the item layout only for new
        // rows; all three texts are set below, so nothing from the row's previous device stays on
        // screen.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        ((TextView) view.findViewById(R.id.tv_ble_name)).setText(name != null ? name : device.getAddress());
        ((TextView) view.findViewById(R.id.tv_ble_address)).setText(device.getAddress());
        ((TextView) view.findViewById(R.id.tv_ble_rssi)).setText(rssis.get(position));
        return view;
    }
}
