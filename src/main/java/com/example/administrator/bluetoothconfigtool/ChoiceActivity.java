/*
 * Presents a choice between a Bluetooth screen and a Wi-Fi configuration flow. For Wi-Fi it finds
 * a device on the network and reads its configuration before opening ConfigActivity. A tap goes
 * through apconnect, which shows a blocking progress dialog and starts GetWifiTcpThread. That
 * thread talks to the device address setting over TCP and, on any exception, starts udpBroadcast to locate
 * the device by broadcast instead. Both threads send the same requests, read fields from the reply
 * at offsets chosen by the reply's layout, and post message 888 to mHandler, which dismisses the
 * dialog and launches ConfigActivity; failures post a toast that also dismisses the dialog.
 */
package com.example.administrator.bluetoothconfigtool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.bluetooth.MainActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.publicUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;
import com.example.administrator.bluetoothconfigtool.wifiTool.ConfigActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.print.SmartPrint;
import com.example.administrator.bluetoothconfigtool.wifiTool.das.CustomProgressDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ChoiceActivity extends BaseActivity {
    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a second press while it is
     * true exits the process.
     */
    boolean isExit;
    /**
     * Progress dialog created in apconnect; every outcome of the worker threads dismisses it on
     * the main thread, and the null checks cover a message or failure arriving before any dialog
     * exists.
     */
    Dialog mpDialog;
    /**
     * UDP destination port for both the broadcast query and the follow-up unicast requests in
     * udpBroadcast.
     */
    int udpPort = 20000;
    /**
     * Keeps this default until a reply is parsed; each worker thread overwrites it from the reply
     * bytes just before building message 888, and the handler reads the value from the bundle, not
     * from this field.
     */
    int controlPort = 20001;
    /**
     * Created in intStart during onCreate; the handler reads its SSID when message 888 arrives, so
     * it must exist before either worker thread can report success.
     */
    SmartPrint mSmartPrint = null;// 声明smartprint 类
    long checkVerTime = 0;

    /**
     * Built on the main thread while the activity is constructed, so handleMessage and every
     * Runnable the worker threads post here run on the UI thread, where dialogs, toasts and
     * startActivityForResult are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    if (mpDialog != null)
                        mpDialog.dismiss();
                    // These keys match the ones the worker threads put into the bundle; a missing
                    // key yields null, false or 0.
                    String strDevInfo = msg.getData().getString("udpRcvMsg");
                    String strdevtype = msg.getData().getString("devType");
                    Boolean isNull = msg.getData().getBoolean("isNull");
                    int cPort = msg.getData().getInt("controlPort");
                    String dSsid = mSmartPrint.getSsid();
                    // Drops one character from each end, e.g. a 6-character value keeps characters
                    // 1 to 4; values shorter than 2 are left as they are because substring(1,
                    // length - 1) would throw for lengths 0 and 1.
                    if (dSsid.length() >= 2) {
                        dSsid = dSsid.substring(1, dSsid.length() - 1);
                    }
                    String dIp = msg.getData().getString("uw_ip");
                    Intent intent = new Intent();
                    intent.putExtra("destIP", dIp);
                    intent.putExtra("destwifiInfo", strDevInfo);
                    intent.putExtra("strdevtype", strdevtype);
                    intent.putExtra("destWf", dSsid);
                    intent.putExtra("isNull", isNull);
                    intent.putExtra("controlPort", cPort);
                    intent.setClass(ChoiceActivity.this, ConfigActivity.class);
                    // Request code 130 tags this launch so a result from ConfigActivity can be
                    // told apart.
                    startActivityForResult(intent, 130);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Encoded little-endian into bytes 4 to 7 of the second request by both threads; e.g.
     * 0x01020304 goes out as 04 03 02 01.
     */
    int indexSample = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);
        // Binding has to follow setContentView so the bound views already exist in the inflated
        // layout.
        ButterKnife.bind(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // Sets up mSmartPrint before any tap can start a search, which the handler depends on.
        intStart();
    }

    /**
     * Public with a single View parameter, the shape Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void toBluetooth(View v) {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Entry point for the Wi-Fi search; all the work happens in apconnect and the threads it
     * starts.
     */
    public void toWifiTool(View v) {
        apconnect();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false and the superclass is never called, so back presses are handled
        // only by exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also finishes the activity held in FirstActivity.instance; this runs both on the
        // system's call and on the direct call from exitBy2Click.
        FirstActivity.instance.finish();
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // Example: a press at 0 ms sets the flag and shows the toast; a press at 1500 ms exits; a
        // press at 2500 ms only shows the toast again because the timer has reset the flag.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            // Calling onDestroy directly runs its finish of FirstActivity before System.exit ends
            // the process.
            onDestroy();
            System.exit(0);
        }
    }

    public void intStart() {
        mSmartPrint = new SmartPrint(ChoiceActivity.this, mHandler);
        mSmartPrint.DSOpenWifi();// 打开wifi
        // Records when the Wi-Fi start-up call was made.
        checkVerTime = System.currentTimeMillis();
    }

    /**
     * Static, so the one-second debounce is shared by every instance of this activity in the
     * process.
     */
    private static long lastClickTime = 0;

    public void apconnect() {
        long time = System.currentTimeMillis();
        // The timestamp moves even on ignored taps, so steady tapping stays blocked; e.g. taps at
        // 0, 800 and 1600 ms start one search, since each later tap is under 1000 ms from the one
        // before.
        if (time - lastClickTime < 1000) {
            lastClickTime = time;
            return;
        } else {
            lastClickTime = time;
        }
        mpDialog = CustomProgressDialog.createLoadingDialog(ChoiceActivity.this, "正在连接：");
        // Not cancelable by back or outside touch, so a second search cannot start while one runs;
        // only the worker threads' outcome dismisses it.
        mpDialog.setCancelable(false);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.show();
        // Always tries TCP first; udpBroadcast is started only from this thread's catch block.
        new GetWifiTcpThread().start();
    }

    /**
     * Fallback search that sends the query to the broadcast address, treats the first reply's
     * sender as the device, then repeats the TCP thread's request sequence by unicast to that
     * sender.
     */
    class udpBroadcast extends Thread {
        public void run() {
            try {
                DatagramSocket dgSocket = new DatagramSocket();
                /************************* 查询包 ***********************************/
                byte[] headGetConfig = new byte[25];
                // Same 25-byte query as the TCP thread except bytes 4 to 7; sent unchanged on each
                // attempt.
                headGetConfig[0] = (byte) 0x40;
                headGetConfig[1] = (byte) 0x41;
                headGetConfig[2] = (byte) 0x2F;
                headGetConfig[3] = (byte) 0x3F;

                headGetConfig[4] = (byte) 0x11;
                headGetConfig[5] = (byte) 0x22;
                headGetConfig[6] = (byte) 0x33;
                headGetConfig[7] = (byte) 0x44;

                headGetConfig[8] = (byte) 0x05;
                headGetConfig[9] = 0;
                headGetConfig[10] = 0;
                headGetConfig[11] = 0;
                headGetConfig[12] = 5;
                headGetConfig[13] = 0;

                headGetConfig[14] = 0x11;
                headGetConfig[15] = 0x22;
                headGetConfig[16] = 0x33;
                headGetConfig[17] = 0x44;
                headGetConfig[18] = 0;
                headGetConfig[19] = 0;

                //payload有效载荷
                headGetConfig[20] = (byte) (16 & 0xFF);
                headGetConfig[21] = (byte) (12 & 0xFF);
                headGetConfig[22] = 1;
                headGetConfig[23] = 1;
                headGetConfig[24] = 1;

                /*************************** 接收缓冲区 *********************************/
                byte[] rcvBuf = new byte[280];
                // One receive packet over rcvBuf serves every reply, so each later receive
                // overwrites the earlier bytes and offsets below refer to the newest reply.
                DatagramPacket dgPacket = new DatagramPacket(rcvBuf, rcvBuf.length);
                DatagramPacket dgSendPacket = new DatagramPacket(headGetConfig, headGetConfig.length,
                        InetAddress.getByName(System.getProperty("broadcast.address", "255.255.255.255")), udpPort);
                // The 2000 ms timeout makes receive throw instead of blocking forever; the
                // per-attempt catch turns that into another try.
                dgSocket.setSoTimeout(2000);

                // At most two attempts; an attempt also ends without success when the reply's byte
                // 22 is zero, and the loop then broadcasts again.
                for (int nSend = 0; nSend < 2; nSend++) {
                    try {
                        dgSocket.send(dgSendPacket);
                        StringBuilder sbtemp = new StringBuilder("发广播0C：");
                        for (int ii = 0; ii < headGetConfig.length; ii++) {
                            sbtemp.append(String.format("%02x", headGetConfig[ii])).append(" ");
                        }
                        LogData.mylog(sbtemp.toString());
                        dgSocket.receive(dgPacket);
                        sbtemp = new StringBuilder("发0C收到信息：");
                        for (int ii = 0; ii < dgPacket.getLength(); ii++) {
                            sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                        }
                        LogData.mylog(sbtemp.toString());
                        // InetAddress.toString puts a slash before the address, which is removed
                        // so the string can be passed back to getByName.
                        String strIp = dgPacket.getAddress().toString();
                        strIp = strIp.replace("/", "");
                        System.out.println("IP:" + strIp);
                        // A nonzero byte 22 is taken as a reply that carries a payload; everything
                        // below reads fixed offsets into rcvBuf.
                        if ((rcvBuf[22] & 0xFF) > 0) {// 响应包的载荷
                            char cSegment = (char) rcvBuf[26];
                            // Byte 26 supplies a separator and byte 24 minus 3 gives the text
                            // length from byte 27; e.g. byte 24 = 20 decodes bytes 27 to 43. Each
                            // separator, taken as plain text, becomes ";;".
                            String strDevInfo = new String(rcvBuf, 27, (rcvBuf[24] & 0xFF) - 3);
                            strDevInfo = strDevInfo.replace(cSegment + "", ";;");
                            boolean isVersion = true;

                            byte[] getConfig = new byte[]{0x40, 0x41, 0x2F, 0x3F,
                                    (byte) (indexSample & 0xFF), (byte) ((indexSample >> 8) & 0xFF),
                                    (byte) ((indexSample >> 16) & 0xFF),
                                    (byte) ((indexSample >> 24) & 0xFF), 0, 0, 0, 0,
                                    (byte) (14 & 0xFF), 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

                            // Sent to the replying device only, not broadcast.
                            dgSendPacket = new DatagramPacket(getConfig, getConfig.length,
                                    InetAddress.getByName(strIp), udpPort);
                            LogData.mylog("发17指令通过config信息获取设备型号");
                            dgSocket.send(dgSendPacket);
                            LogData.mylog("等待读config信息");
                            dgSocket.receive(dgPacket);
                            sbtemp = new StringBuilder("收到config信息：");
                            for (int ii = 0; ii < dgPacket.getLength(); ii++) {
                                sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                            }
                            LogData.mylog(sbtemp.toString());
                            // Bytes 16 and 17 equal to 2 and 0 select the alternative layouts:
                            // isVersion goes false and a third request is sent, and its reply
                            // overwrites rcvBuf before parsing.
                            if (rcvBuf[16] == 2 && rcvBuf[17] == 0) {
                                isVersion = false;
                                getConfig = new byte[]{0x40, 0x41, 0x2F, 0x3F,
                                        0x0B, 0x16, 0x21, 0x2C, 0x04, 0, 0, 0, (byte) (5 & 0xFF), 0, 0x11, 0x22, 0x33,
                                        0x44, 0, 0, (byte) (16 & 0xFF), 0x17, 0, 0};

                                dgSendPacket = new DatagramPacket(getConfig, getConfig.length,
                                        InetAddress.getByName(strIp), udpPort);
                                LogData.mylog("发17指令通过config信息获取设备型号");
                                dgSocket.send(dgSendPacket);
                                LogData.mylog("等待读config信息");
                                dgSocket.receive(dgPacket);
                                sbtemp = new StringBuilder("收到config信息：");
                                for (int ii = 0; ii < dgPacket.getLength(); ii++) {
                                    sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                                }
                                LogData.mylog(sbtemp.toString());

                            }
                            //读版本号
                            String strfirm = "", strdevtype = "";
                            boolean isNull = false;
                            // Layout used when no third request was sent: 32-byte text at 64,
                            // device type at 268, and a big-endian port with byte 58 high, e.g. 4E
                            // 21 at 58 and 59 gives 0x4E21 = 20001.
                            if (isVersion) {
                                strfirm = new String(rcvBuf, 64, 32);
                                // trim removes every character up to space, NUL included, so an
                                // all-padding field counts as blank; only that blankness leaves
                                // this method, as isNull.
                                if (strfirm.trim().equals("")) {
                                    isNull = true;
                                } else {
                                    isNull = false;
                                }
                                strdevtype = publicUtil.getDevType(rcvBuf[268] & 0xFF);
                                controlPort = (rcvBuf[59] & 0xFF) | ((rcvBuf[58] & 0xFF) << 8);
                            } else {
                                // Replies shorter than 0x0f6 (246) bytes end the search with a
                                // toast; the socket is closed here because this return skips the
                                // close after the loop.
                                if (dgPacket.getLength() < 0x0f6) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(ChoiceActivity.this, "获取配置信息校验失败", Toast.LENGTH_LONG).show();
                                            if (mpDialog != null)
                                                mpDialog.dismiss();
                                        }
                                    });
                                    dgSocket.close();
                                    return;
                                }
                                int rLength = dgPacket.getLength();
                                // Exactly 272 bytes: text moves to 68, the type is at 267, and the
                                // port is read little-endian from 62 (low) and 63 (high).
                                if (rLength == 272) {
                                    strfirm = new String(rcvBuf, 64 + 4, 32);
                                    if (strfirm.trim().equals("")) {
                                        isNull = true;
                                    } else {
                                        isNull = false;
                                    }
                                    strdevtype = publicUtil.getDevType(rcvBuf[267] & 0xFF);
                                    controlPort = (rcvBuf[58 + 4] & 0xFF)
                                            | ((rcvBuf[59 + 4] & 0xFF) << 8);
                                } else {
                                    // Other lengths of at least 246 branch on byte 28: 0x07 reads
                                    // the type at 272; otherwise the text is at 62, the type at
                                    // 204, and the port little-endian from 58 (low) and 59 (high).
                                    if ((rcvBuf[28] & 0xFF) == 0x07) {
                                        strfirm = new String(rcvBuf, 64 + 4, 32);
                                        if (strfirm.trim().equals("")) {
                                            isNull = true;
                                        } else {
                                            isNull = false;
                                        }
                                        strdevtype = publicUtil.getDevType(rcvBuf[272] & 0xFF);
                                        controlPort = (rcvBuf[58 + 4] & 0xFF)
                                                | ((rcvBuf[59 + 4] & 0xFF) << 8);
                                    } else {
                                        strfirm = new String(rcvBuf, 64 - 2, 32);
                                        if (strfirm.trim().equals("")) {
                                            isNull = true;
                                        } else {
                                            isNull = false;
                                        }
                                        strdevtype = publicUtil.getDevType(rcvBuf[204] & 0xFF);
                                        controlPort = (rcvBuf[54 + 4] & 0xFF)
                                                | ((rcvBuf[55 + 4] & 0xFF) << 8);
                                    }
                                }
                            }
                            // Results reach the main thread only through this bundle, under the
                            // exact keys the handler reads.
                            Message msg = mHandler.obtainMessage(888);
                            Bundle bundle = new Bundle();
                            bundle.putString("uw_ip", strIp);
                            bundle.putString("udpRcvMsg", strDevInfo);
                            bundle.putString("devType", strdevtype);
                            bundle.putBoolean("isNull", isNull);
                            bundle.putInt("controlPort", controlPort);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            dgSocket.close();
                            // Returning here skips the second attempt and the failure toast below.
                            return;
                        }
                    } catch (Exception e) {
                        LogData.mylog(e.toString());
                    }
                }

                // Reached when both attempts timed out, threw, or got a reply whose byte 22 was
                // zero.
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(ChoiceActivity.this, "连接失败，请检查你连接的网络！", Toast.LENGTH_LONG).show();
                        if (mpDialog != null)
                            mpDialog.dismiss();
                    }
                });
                dgSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogData.mylog("UDP初始化出现异常：" + e.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChoiceActivity.this, "UDP初始化出现异常", Toast.LENGTH_LONG).show();
                        if (mpDialog != null) {
                            mpDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * First search path: connects by TCP to the device address setting on port 20001, runs the same
     * request sequence and parsing as udpBroadcast, and reports through the same handler message;
     * any exception hands over to udpBroadcast.
     */
    class GetWifiTcpThread extends Thread {
        Socket socket = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        /**
         * Same 280-byte size as the UDP buffer, so the fixed offsets up to 272 stay inside it.
         */
        byte[] rcvBuf = new byte[280];
        /**
         * Byte count of the latest reply, used for the hex logs and for the length checks that
         * choose a layout.
         */
        int rLen;

        @Override
        public void run() {
            try {
                socket = new Socket();
                socket.setSendBufferSize(2000);
                socket.setReceiveBufferSize(2000);
                // Connect and every read time out after 2000 ms; a timeout throws, which starts
                // the UDP fallback in the catch below.
                socket.connect(new InetSocketAddress(System.getProperty("device.address", "192.168.1.10"), 20001), 2000);
                socket.setSoTimeout(2000);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                /************************* 查询包 ***********************************/
                byte[] headGetConfig = new byte[25];
                headGetConfig[0] = (byte) 0x40;
                headGetConfig[1] = (byte) 0x41;
                headGetConfig[2] = (byte) 0x2F;
                headGetConfig[3] = (byte) 0x3F;

                // Bytes 4 to 7 differ from the UDP query; every other byte matches it.
                headGetConfig[4] = (byte) 0x0B;
                headGetConfig[5] = (byte) 0x16;
                headGetConfig[6] = (byte) 0x21;
                headGetConfig[7] = (byte) 0x2C;

                headGetConfig[8] = (byte) 0x05;
                headGetConfig[9] = 0;
                headGetConfig[10] = 0;
                headGetConfig[11] = 0;
                headGetConfig[12] = 5;
                headGetConfig[13] = 0;

                headGetConfig[14] = 0x11;
                headGetConfig[15] = 0x22;
                headGetConfig[16] = 0x33;
                headGetConfig[17] = 0x44;
                headGetConfig[18] = 0;
                headGetConfig[19] = 0;

                //payload有效载荷
                headGetConfig[20] = (byte) (16 & 0xFF);
                headGetConfig[21] = (byte) (12 & 0xFF);
                headGetConfig[22] = 1;
                headGetConfig[23] = 1;
                headGetConfig[24] = 1;

                outputStream.write(headGetConfig);
                StringBuilder sbtemp = new StringBuilder("发TCP指令：");
                for (int ii = 0; ii < headGetConfig.length; ii++) {
                    sbtemp.append(String.format("%02x", headGetConfig[ii])).append(" ");
                }
                LogData.mylog(sbtemp.toString());
                // Each reply is read whole, however TCP splits it; rLen is its length.
                rLen = ConfigActivity.readReply(inputStream, rcvBuf);
                sbtemp = new StringBuilder("收到信息：");
                for (int ii = 0; ii < rLen; ii++) {
                    sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                }
                LogData.mylog(sbtemp.toString());
                if ((rcvBuf[22] & 0xFF) > 0) {// 响应包的载荷
                    char cSegment = (char) rcvBuf[26];
                    String strDevInfo = new String(rcvBuf, 27, (rcvBuf[24] & 0xFF) - 3);
                    strDevInfo = strDevInfo.replace(cSegment + "", ";;");
                    boolean isVersion = true;

                    byte[] getConfig = new byte[]{0x40, 0x41, 0x2F, 0x3F,
                            (byte) (indexSample & 0xFF), (byte) ((indexSample >> 8) & 0xFF),
                            (byte) ((indexSample >> 16) & 0xFF),
                            (byte) ((indexSample >> 24) & 0xFF), 0, 0, 0, 0,
                            (byte) (14 & 0xFF), 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
                    outputStream.write(getConfig);
                    sbtemp = new StringBuilder("发TCP指令：");
                    for (int ii = 0; ii < getConfig.length; ii++) {
                        sbtemp.append(String.format("%02x", getConfig[ii])).append(" ");
                    }
                    LogData.mylog(sbtemp.toString());
                    rLen = ConfigActivity.readReply(inputStream, rcvBuf);
                    sbtemp = new StringBuilder("收到信息：");
                    for (int ii = 0; ii < rLen; ii++) {
                        sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                    }
                    LogData.mylog(sbtemp.toString());
                    // Same switch as the UDP path: bytes 16 and 17 equal to 2 and 0 trigger the
                    // third request and the alternative layouts.
                    if (rcvBuf[16] == 2 && rcvBuf[17] == 0) {
                        isVersion = false;
                        getConfig = new byte[]{0x40, 0x41, 0x2F, 0x3F,
                                0x0B, 0x16, 0x21, 0x2C, 0x04, 0, 0, 0, (byte) (5 & 0xFF), 0, 0x11, 0x22, 0x33, 0x44,
                                0, 0, (byte) (16 & 0xFF), 0x17, 0, 0};
                        outputStream.write(getConfig);
                        sbtemp = new StringBuilder("发TCP指令：");
                        for (int ii = 0; ii < getConfig.length; ii++) {
                            sbtemp.append(String.format("%02x", getConfig[ii])).append(" ");
                        }
                        LogData.mylog(sbtemp.toString());
                        rLen = ConfigActivity.readReply(inputStream, rcvBuf);
                        sbtemp = new StringBuilder("收到信息：");
                        for (int ii = 0; ii < rLen; ii++) {
                            sbtemp.append(String.format("%02x", rcvBuf[ii])).append(" ");
                        }
                        LogData.mylog(sbtemp.toString());

                    }
                    //读版本号
                    String strfirm = "", strdevtype = "";
                    boolean isNull = false;
                    if (isVersion) {
                        strfirm = new String(rcvBuf, 64, 32);
                        if (strfirm.trim().equals("")) {
                            isNull = true;
                        } else {
                            isNull = false;
                        }
                        strdevtype = publicUtil.getDevType(rcvBuf[268] & 0xFF);
                        controlPort = (rcvBuf[59] & 0xFF) | ((rcvBuf[58] & 0xFF) << 8);
                    } else {
                        // The same 246-byte minimum as the UDP path; no explicit close is needed
                        // here because the finally block closes the socket.
                        if (rLen < 0x0f6) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(ChoiceActivity.this, "获取配置信息校验失败", Toast.LENGTH_LONG).show();
                                    if (mpDialog != null)
                                        mpDialog.dismiss();
                                }
                            });
                            return;
                        }
                        if (rLen == 272) {
                            strfirm = new String(rcvBuf, 64 + 4, 32);
                            if (strfirm.trim().equals("")) {
                                isNull = true;
                            } else {
                                isNull = false;
                            }
                            strdevtype = publicUtil.getDevType(rcvBuf[267] & 0xFF);
                            controlPort = (rcvBuf[58 + 4] & 0xFF)
                                    | ((rcvBuf[59 + 4] & 0xFF) << 8);
                        } else {
                            if ((rcvBuf[28] & 0xFF) == 0x07) {
                                strfirm = new String(rcvBuf, 64 + 4, 32);
                                if (strfirm.trim().equals("")) {
                                    isNull = true;
                                } else {
                                    isNull = false;
                                }
                                strdevtype = publicUtil.getDevType(rcvBuf[272] & 0xFF);
                                controlPort = (rcvBuf[58 + 4] & 0xFF)
                                        | ((rcvBuf[59 + 4] & 0xFF) << 8);
                            } else {
                                strfirm = new String(rcvBuf, 64 - 2, 32);
                                if (strfirm.trim().equals("")) {
                                    isNull = true;
                                } else {
                                    isNull = false;
                                }
                                strdevtype = publicUtil.getDevType(rcvBuf[204] & 0xFF);
                                controlPort = (rcvBuf[54 + 4] & 0xFF)
                                        | ((rcvBuf[55 + 4] & 0xFF) << 8);
                            }
                        }
                    }
                    Message msg = mHandler.obtainMessage(888);
                    Bundle bundle = new Bundle();
                    // The connect address is reported as the device IP, since this path
                    // reads no sender address.
                    bundle.putString("uw_ip", System.getProperty("device.address", "192.168.1.10"));
                    bundle.putInt("controlPort", controlPort);
                    bundle.putString("udpRcvMsg", strDevInfo);
                    bundle.putString("devType", strdevtype);
                    bundle.putBoolean("isNull", isNull);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    // A reply with zero byte 22 ends the search with a toast and does not try UDP;
                    // only exceptions reach the fallback.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(ChoiceActivity.this, "WIFI响应错误，请重试。。。", Toast.LENGTH_LONG).show();
                            if (mpDialog != null)
                                mpDialog.dismiss();
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                LogData.mylog("获取IP异常：" + e.toString());
                LogData.mylog("通过广播再次获取");
                // Starts the broadcast search on its own thread; this thread then continues into
                // finally and ends.
                new udpBroadcast().start();
            } finally {
                // Runs on every path, including after the fallback starts; any exception here,
                // such as when connect failed before the streams were opened, is ignored.
                try {
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    socket.close();
                } catch (Exception e) {

                }
            }
        }
    }

}
