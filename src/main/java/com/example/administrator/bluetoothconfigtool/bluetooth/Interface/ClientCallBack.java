/*
 * Events that BlueReceiver and ClientThread report back: scan results and progress, pairing
 * progress, and the outcome and end of a socket connection. The rssi string passed to onScanning
 * is the two-decimal value computed in BlueReceiver.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Interface;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙连接 回调接口
 * [广播接收者BlueReceiver、连接线程ClientThread 执行回调]
 */

public interface ClientCallBack {
    //蓝牙扫描回调
    void onScanning(BluetoothDevice device,String rssi);//正在扫描
    void onScanStarted();//开始扫描
    void onScanFinished();//取消扫描
    //蓝牙配对回调
    void  onBondRequest();//配对请求
    void onBonding(BluetoothDevice device);//配对中
    void onBondFail(BluetoothDevice device);//取消配对
    void onBondSuccess(BluetoothDevice device);//配对成功
    //蓝牙连接回调
    void onConnectFail(String message);//连接失败
    void onConnectSuccess(BluetoothDevice device);//连接成功
    void onConnectClose();//连接关闭
}
