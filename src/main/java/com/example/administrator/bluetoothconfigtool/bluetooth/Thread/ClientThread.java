/*
 * Runs one Bluetooth client connection on its own thread. run connects the socket, turns this
 * thread into a Looper thread whose handler performs every socket write and read, and then reports
 * the success to ClientCallBack. write and read only post messages, so all I/O runs in order on this
 * thread. Sent and received bytes and per-operation errors go to ServiceCallback, which must be
 * set before the first message is handled. closeSocket ends the looper, closes the connection and
 * notifies both callbacks.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Thread;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ClientCallBack;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ServiceCallback;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 建立蓝牙连接、通信
 */
public class ClientThread extends Thread {
    private static final String TAG = "mcy";
    private ClientCallBack callBack;
    private ServiceCallback serviceCallback;
    private BluetoothSocket bluetoothSocket = null;//蓝牙连接
    private OutputStream outputStream; //定义输出流
    private InputStream inputStream; // 输入流
    private byte[] writeData; //设备的输入数据
    private byte[] readData; //设备的输出内容
    private BufferedInputStream bufferedInputStream;
    private String logLabel = "";

    public void setServiceCallback(ServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }
    public ClientThread(BluetoothSocket bluetoothSocket, ClientCallBack callBack){
        this.callBack = callBack;
        this.bluetoothSocket = bluetoothSocket;
    }

    @Override
    public void run() {
        // The lock on this object is held for as long as Looper.loop runs, so any other code
        // synchronizing on this instance waits that long.
        synchronized (this){ //锁定客户端线程
            try {
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                // prepare binds a message queue to this thread, so the Handler created next
                // handles its messages here and not on the caller's thread.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1://输出数据
                                try {
                                    // The bytes written are the frame this message carries, so
                                    // each write call sends its own frame.
                                    writeData = (byte[]) msg.obj;
                                    outputStream.write(writeData);
                                    // The log shows at most the first 24 bytes. A 30-byte command
                                    // logs length 30 and bytes 0 to 23, while a 10-byte command
                                    // logs all 10 bytes.
                                    LogData.mylog(logLabel + "发送成功。数据为长度为：" + writeData.length+"的:"+Arrays.toString(DataUtil.subByte(writeData,0,writeData.length <24 ? writeData.length :24)));
                                    Log.d(TAG, logLabel +"发送成功。数据为长度为：" + writeData.length+"的:"+Arrays.toString(DataUtil.subByte(writeData,0,writeData.length < 24 ? writeData.length :24)));
                                    outputStream.flush();
                                    serviceCallback.onSendMessage(writeData);
                                } catch (IOException e) {
                                    // The error is reported but the loop keeps running, so later
                                    // messages still use the same socket.
                                    serviceCallback.onConnectFail(e.getMessage());
                                    e.printStackTrace();
                                }
                                break;
                            case 2://输入数据
                                try {
                                    inputStream = bluetoothSocket.getInputStream();
                                    // One buffer for the whole connection, so bytes it takes in
                                    // past this reply are kept for the next read.
                                    if (bufferedInputStream == null) {
                                        bufferedInputStream = new BufferedInputStream(inputStream);
                                    }
                                    long start = System.currentTimeMillis();
                                    int available = 0;
                                    // 等待直到有数据可读
                                    while (available == 0) {
                                        available = bufferedInputStream.available();
                                    }
                                    readData = new byte[available];
                                    readData = Arrays.copyOf(readData, bufferedInputStream.read(readData));
                                    Log.d(TAG, "接收到的数据为长度为: "+readData.length+"的"+Arrays.toString(DataUtil.subByte(readData,0, readData.length >= 24 ? 24 :readData.length)));
                                    LogData.mylog("接收到的数据为长度为: "+readData.length+"的"+Arrays.toString(DataUtil.subByte(readData,0, readData.length < 24 ? readData.length :24)));
                                    serviceCallback.onResultMessage(readData);
                                } catch (IOException e) {
                                    serviceCallback.onConnectFail(e.getMessage());
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                };
                callBack.onConnectSuccess(bluetoothSocket.getRemoteDevice());
                Looper.loop();

            } catch (IOException e) {
                // A failure in connect or getOutputStream skips the looper setup, so handler stays
                // null and the thread ends.
                LogData.mylog("蓝牙连接失败：" + e.toString());
                callBack.onConnectFail(e.getMessage());
            }
        }
    }
    /**
     * This is assigned only inside run after a successful connect, so write and read must not be
     * called before that point.
     */
    private Handler handler;//处理线程间通信
    //传入的writeData即为要发送的命令数据
    public void write(byte[] writeData,String label){
        Message message = handler.obtainMessage(1, writeData);
        // The label is used only as a prefix in the send log.
        logLabel = label;
        handler.sendMessage(message);
    }
    public void read(){
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }
    public void closeSocket(){
        // Ends the loop in run, so the thread finishes once the message it handles is done.
        if (handler != null) {
            handler.getLooper().quit();
        }
        try {
            // The output stream is closed before the socket. Then serviceCallback is notified if
            // it is set, and callBack is always notified. An IOException from either close skips
            // both notifications.
            if(outputStream != null){outputStream.close();}
            if(bluetoothSocket != null) {bluetoothSocket.close();}
            if(serviceCallback != null){serviceCallback.onConnectClose();}
            callBack.onConnectClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //下位机发送的错误码以及含义
    public void tips(String num){
        // Maps a two-character device error code to its message and reports it through
        // serviceCallback.onConnectFail. An unlisted code reports an empty string.
        String contrnt = "";
        switch(num){
            case "80":contrnt = "工作模式错误";break;
            case "81":contrnt = "命令执行失败";break;
            case "01":contrnt = "不支持的命令";break;
            case "02":contrnt = "校验和不匹配";break;
            case "03":contrnt = "设备尚未连接";break;
            case "04":contrnt = "参数错误";break;
            case "05":contrnt = "数据长度错误";break;
            case "06":contrnt = "设备未连接相应模块";break;
            case "07":contrnt = "密码错误";break;
            case "08":contrnt = "设备忙";break;
            case "09":contrnt = "没有所需数据";break;
            case "90":contrnt = "保存已写入用户数据失败";break;
            case "91":contrnt = "还未进行开始读/写用户数据的操作";break;
            case "86":contrnt = "UW11设备固件更新时FALSH操作失败";break;
            case "87":contrnt = "UW11设备状态错误";break;
            case "88":contrnt = "UW11设备固件更新结束失败";break;
            case "89":contrnt = "操作用户数据的参数错误  ";break;
        }
        serviceCallback.onConnectFail(contrnt);
    }
}
