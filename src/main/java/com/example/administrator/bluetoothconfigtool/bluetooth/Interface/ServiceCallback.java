/*
 * Receives sent and received bytes, I/O failures and connection closing from ClientThread.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Interface;

import android.bluetooth.BluetoothDevice;

public interface ServiceCallback {
    void onSendMessage(byte[] bytes);
    void onResultMessage(byte[] bytes);
    void onConnectFail(String message);
    void onConnectSuccess(BluetoothDevice device);
    void onConnectClose();
}
