/*
 * The one Bluetooth service every Bluetooth screen binds: it scans, pairs, opens the RFCOMM
 * connection (a ClientThread) and sends and reads frames on it. It registers BlueReceiver for the
 * system broadcasts. Every ClientCallBack and ServiceCallback call, from the receiver or the
 * connection thread, reaches the callback set last, on the main thread and in order.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.example.administrator.bluetoothconfigtool.bluetooth.BroadcastReceiver.BlueReceiver;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ClientCallBack;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ServiceCallback;
import com.example.administrator.bluetoothconfigtool.bluetooth.Thread.ClientThread;

import java.io.IOException;
import java.util.UUID;

public class ClassicsBlueToothService extends Service {
    private final ClassicsBlueToothBind bind = new ClassicsBlueToothBind();
    /**
     * Bound to the main looper, so each Runnable posted from a connection thread runs on the main
     * thread, in the order it was posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the relays only when a call is delivered: a callback replaced before a posted call
     * runs receives that call, and one set to null in between makes the call go nowhere.
     */
    private ClientCallBack clientCallBack;
    private ServiceCallback serviceCallback;
    /**
     * Holds at most one connection: connectionBlueTooth closes the previous thread before
     * replacing this field, and while it is null, sendData and readData do nothing.
     */
    private ClientThread clientThread;
    private BlueReceiver blueReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Covers the scan, pairing, bond, adapter-state, link and discovery broadcasts that
        // BlueReceiver turns into ClientCallBack calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // clientRelay is a field initializer, so it is set when the service object is constructed;
        // it is therefore non-null here, even though it is declared further down.
        blueReceiver = new BlueReceiver(clientRelay);
        registerReceiver(blueReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bind;
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no broadcast reaches the relay while the scan is stopped and the
        // connection is closed.
        unregisterReceiver(blueReceiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // Closes the connection thread so that its socket does not outlive the service.
        bind.cancleConnecion();
        super.onDestroy();
    }

    /**
     * Returned by onBind; a caller in the same process casts the binder to this class and calls
     * these methods directly on its own thread.
     */
    public class ClassicsBlueToothBind extends Binder {

        public void setBlueCallback(ClientCallBack cb) {
            clientCallBack = cb;
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public void scanBlueTooth() {
            BluetoothAdapter adapter = getAdapter();
            // Cancelling a running discovery first means every call begins a fresh discovery.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();
        }

        public void cancelScanBule() {
            getAdapter().cancelDiscovery();
        }

        /**
         * 配对；结果由BlueReceiver回调
         */
        public void pinBlueTooth(BluetoothDevice device) {
            device.createBond();
        }

        public void connectionBlueTooth(String uuid, BluetoothDevice device) {
            // Closes any earlier connection first, so two ClientThreads never feed the relays at
            // once.
            cancleConnecion();
            try {
                // The uuid must be in the standard 8-4-4-4-12 hex form, or UUID.fromString throws
                // IllegalArgumentException. Creating the socket does not connect it; it goes to
                // ClientThread unconnected.
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
                clientThread = new ClientThread(socket, clientRelay);
                // Set before start(), so the thread already holds the service relay when it begins
                // running.
                clientThread.setServiceCallback(serviceRelay);
                clientThread.start();
            } catch (IOException e) {
                // A socket that cannot be created is reported as a connect failure, and the relay
                // posts it to the main thread; clientThread stays null.
                clientRelay.onConnectFail(e.getMessage());
            }
        }

        public void cancleConnecion() {
            if (clientThread != null) {
                // Dropping the reference after closing makes later sendData, readData and
                // cancleConnecion calls do nothing until the next connection.
                clientThread.closeSocket();
                clientThread = null;
            }
        }

        public void setServiceCallback(ServiceCallback cb) {
            serviceCallback = cb;
        }

        public void sendData(byte[] frame, String tag) {
            if (clientThread != null) {
                // With no connection, the frame is not sent and no callback reports it.
                clientThread.write(frame, tag);
            }
        }

        public void readData() {
            if (clientThread != null) {
                clientThread.read();
            }
        }
    }

    /**
     * Hands each call to the ClientCallBack set last. BlueReceiver's calls already run on the main
     * thread and go straight through; those ClientThread also makes are posted to it.
     */
    private final ClientCallBack clientRelay = new ClientCallBack() {
        @Override
        public void onScanning(BluetoothDevice device, String rssi) {
            if (clientCallBack != null) clientCallBack.onScanning(device, rssi);
        }

        @Override
        public void onScanStarted() {
            if (clientCallBack != null) clientCallBack.onScanStarted();
        }

        @Override
        public void onScanFinished() {
            if (clientCallBack != null) clientCallBack.onScanFinished();
        }

        @Override
        public void onBondRequest() {
            if (clientCallBack != null) clientCallBack.onBondRequest();
        }

        @Override
        public void onBonding(BluetoothDevice device) {
            if (clientCallBack != null) clientCallBack.onBonding(device);
        }

        @Override
        public void onBondFail(BluetoothDevice device) {
            if (clientCallBack != null) clientCallBack.onBondFail(device);
        }

        @Override
        public void onBondSuccess(BluetoothDevice device) {
            if (clientCallBack != null) clientCallBack.onBondSuccess(device);
        }

        @Override
        public void onConnectFail(final String message) {
            // Posted rather than called directly, because this call comes from ClientThread or
            // from the thread that called connectionBlueTooth, and either may be off the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clientCallBack != null) clientCallBack.onConnectFail(message);
                }
            });
        }

        @Override
        public void onConnectSuccess(final BluetoothDevice device) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clientCallBack != null) clientCallBack.onConnectSuccess(device);
                }
            });
        }

        @Override
        public void onConnectClose() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clientCallBack != null) clientCallBack.onConnectClose();
                }
            });
        }
    };

    /**
     * Hands each call to the ServiceCallback set last, on the main thread.
     */
    private final ServiceCallback serviceRelay = new ServiceCallback() {
        @Override
        public void onSendMessage(final byte[] bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The null check runs when the Runnable runs, so a callback cleared after the
                    // post gets nothing.
                    if (serviceCallback != null) serviceCallback.onSendMessage(bytes);
                }
            });
        }

        @Override
        public void onResultMessage(final byte[] bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (serviceCallback != null) serviceCallback.onResultMessage(bytes);
                }
            });
        }

        @Override
        public void onConnectFail(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (serviceCallback != null) serviceCallback.onConnectFail(message);
                }
            });
        }

        @Override
        public void onConnectSuccess(final BluetoothDevice device) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (serviceCallback != null) serviceCallback.onConnectSuccess(device);
                }
            });
        }

        @Override
        public void onConnectClose() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (serviceCallback != null) serviceCallback.onConnectClose();
                }
            });
        }
    };
}
