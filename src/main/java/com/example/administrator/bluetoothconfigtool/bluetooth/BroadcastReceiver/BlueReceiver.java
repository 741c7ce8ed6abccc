/*
 * Turns Bluetooth system broadcasts into ClientCallBack calls: found devices with a value derived
 * from signal strength, discovery start and finish, pairing requests, bond state changes and link
 * loss. Adapter on/off changes and new links are only logged. The callback is given at
 * construction and can be replaced with setCallBack. While it is null, every broadcast is logged
 * and then dropped. Which actions arrive at all depends on the IntentFilter this receiver is
 * registered with.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.BroadcastReceiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ClientCallBack;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;

import java.util.Formatter;

public class BlueReceiver extends BroadcastReceiver {
    private static final String TAG = "BlueReceiver";
    private ClientCallBack callBack;
    private String pin = "0000";

    public void setCallBack(ClientCallBack callBack){
        this.callBack = callBack;
    }
    public BlueReceiver(ClientCallBack callBack){
        this.callBack = callBack;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is read for every action, but adapter-level broadcasts carry no device, so only the
        // device branches use it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if(callBack == null){
            Log.d(TAG,"callBack为空");
            LogData.mylog("callBack为空");
            return;
        }
        switch (action){
            case BluetoothDevice.ACTION_FOUND:
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                int abs = Math.abs(rssi); //去掉负号求绝对值，便于后面运算
                // The RSSI becomes 10^((|rssi|-59)/25), formatted to two decimals in the default
                // locale. For example, rssi -84 gives abs 84, power 1.0 and the string "10.00",
                // while rssi -59 gives power 0 and "1.00".
                double power = (abs - 59)/25.0;
                double mm = Math.pow(10, power);
                String bRssi = new Formatter().format("%.2f", mm).toString();
                callBack.onScanning(device,bRssi);
                break;
            case BluetoothDevice.ACTION_PAIRING_REQUEST://需要配对
                callBack.onBondRequest();
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED://配对状态改变
                // The new state is read from the device object rather than from the intent's
                // bond-state extra.
                int bondState = device.getBondState();
                switch (bondState){
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(TAG, "配对中");
                        callBack.onBonding(device);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG,"配对成功");
                        callBack.onBondSuccess(device);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(TAG,"取消配对");
                        callBack.onBondFail(device);
                        break;
                }
                break;
           case BluetoothAdapter.ACTION_STATE_CHANGED://手机蓝牙的开关状态
                // A missing extra defaults to 0, which matches neither STATE_OFF nor STATE_ON, so
                // nothing is logged. The turning-on and turning-off states are not logged either.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
                switch (blueState){
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        Log.d(TAG, "蓝牙已关闭");
                        LogData.mylog("蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_ON://蓝牙开启
                        Log.d(TAG, "蓝牙已开启");
                        LogData.mylog("蓝牙开启");
                        break;
                }

                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED: //连接成功
                Log.d(TAG, "蓝牙设备:" + device.getName() + "已链接");
                LogData.mylog("蓝牙设备:" + device.getName() + "已链接");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED://连接断开
                Log.d(TAG, "蓝牙设备:" + device.getName() + "已断开");
                LogData.mylog("蓝牙设备:" + device.getName() + "已断开");
                // Only a disconnect reaches the callback here; a successful connection is reported
                // by ClientThread through onConnectSuccess.
                callBack.onConnectClose();
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED://开始扫描
                LogData.mylog("开始扫描");
                callBack.onScanStarted();
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED://取消扫描
                // Discovery ending, whether it completes or is cancelled, arrives as this one
                // action and is reported as onScanFinished.
                LogData.mylog("取消扫描");
                callBack.onScanFinished();
                break;
        }
    }

}
