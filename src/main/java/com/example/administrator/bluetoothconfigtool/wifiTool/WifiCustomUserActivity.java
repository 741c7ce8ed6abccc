/*
 * Lets the user edit a list of name/content pairs and save them to, or load them from, a device
 * over UDP at the IP and port passed in the launching Intent. listConfig backs the ListView
 * adapter, and every button handler, the popup editor and the context menu change it and then post
 * updateUI to refresh the list. Saving runs saveData, which turns the list into JSON with a
 * two-byte length prefix, and writeSaveDataThread sends that in chunks. Reading runs
 * readSaveDataThread, which asks for the stored length, fetches the bytes in chunks and hands them
 * to showData. Both threads send the same opening request first and stop at the first failed send,
 * timed-out receive or failure reply, reporting to the user through the shared ToastText runnable.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Adapter.CustomConfigAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.CustomConfigDao;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.OnItemClickListener;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.TextRunnable;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiCustomUserActivity extends BaseActivity {
    /**
     * Filled from the Intent in onCreate; both network threads use them to address every datagram.
     */
    String rIp;
    int rPort;
    @BindView(R.id.btn_add_config)
    Button btnAddConfig;
    @BindView(R.id.lv_config)
    ListView lvConfig;
    @BindView(R.id.btn_config_initialization)
    Button btnConfigInitialization;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.ll_save)
    LinearLayout llSave;

    /**
     * The adapter holds this same listConfig instance, so the screen shows list changes only after
     * updateUI calls notifyDataSetChanged.
     */
    CustomConfigAdapter customConfigAdapter;
    List<CustomConfigDao> listConfig;
    /**
     * The activity is constructed on the main thread, so Runnables posted here from the network
     * threads run on the main thread.
     */
    Handler mHandler = new Handler();
    private RelativeLayout m_llParent;
    /**
     * The save and read buttons share this timestamp, so a click on either one blocks both buttons
     * for one second.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_config_user);
        ButterKnife.bind(this);
        m_llParent = findViewById(R.id.rl_json);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置根布局不适配系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        //接收传过来的值
        Intent intent = getIntent();
        rIp = intent.getStringExtra("wIp");
        // If the Intent carries no port, 20000 is used.
        rPort = intent.getIntExtra("wPort", 20000);
        // The adapter must exist before initView registers its item listener. The read thread then
        // starts at once, so the list is filled from the device when the screen opens.
        initAdapter();
        initView();
        new readSaveDataThread().start();
    }

    public void initAdapter() {
        listConfig = new ArrayList<>();
        //创建适配器
        customConfigAdapter = new CustomConfigAdapter(WifiCustomUserActivity.this, R.layout.item_config_data, listConfig);
        //加载适配器
        lvConfig.setAdapter(customConfigAdapter);
    }

    public void initView() {
        //增加配置
        btnAddConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a row with empty name and content. The user fills in the name by tapping
                // the row.
                listConfig.add(new CustomConfigDao("", ""));
                mHandler.postDelayed(updateUI, 0);
            }
        });
        //初始化配置
        btnConfigInitialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole list with these seven names, each with empty content.
                String[] configNames = {"机型", "机号", "仿真指令", "DPI", "打印类型", "纸张宽度", "纸张长度"};
                listConfig.clear();
                for (int i = 0; i < configNames.length; i++) {
                    listConfig.add(new CustomConfigDao(configNames[i], ""));
                    mHandler.postDelayed(updateUI, 0);
                }
            }
        });
        //关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the list; the activity stays open.
                listConfig.clear();
                mHandler.postDelayed(updateUI, 20);
            }
        });

        // Tapping a row opens the name editor for that row's position.
        customConfigAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                updateConfigName(position);
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Clicks that come within 1000 ms of the last accepted save or read are ignored.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    //保存
                    new writeSaveDataThread().start();
                }
            }
        });

        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    //读取
                    new readSaveDataThread().start();
                }
            }
        });

        // 设置列表项长按监听事件
        lvConfig.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The menu listener is attached to the pressed row's view, and its delete entry
                // captures the pressed position.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    // 响应上下文菜单被创建时的事件
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        // 创建菜单
                        menu.add(0, 0, 0, "删除该项");
                        // 为每个菜单项设置监听器
                        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Removes the row at the position captured when it was
                                // long-pressed, then refreshes the list.
                                listConfig.remove(position);
                                mHandler.postDelayed(updateUI, 20);
                                return false;
                            }
                        });
                    }
                });
                // Returning false leaves the long press unconsumed, so the list still builds the
                // context menu through the listener attached above.
                return false;
            }
        });
    }

    // 使用runnable在主线程中更新UI显示
    Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            // Every change to listConfig reaches the screen only through this notify call.
            customConfigAdapter.notifyDataSetChanged();
        }
    };

    private View popupWindowConfgig = null;
    private EditText etConfigName = null;
    private Button popupClose = null;
    private Button popupYes = null;
    private PopupWindow m_pwConfigSelect = null;

    /**
     * Builds the popup view and window on the first call and reuses them afterwards. The confirm
     * listener is set again on every call, so it always writes to the position of the latest tap.
     * Confirming copies the typed text into that row's name, refreshes the list, clears the field
     * and closes the popup. Making the popup focusable lets its EditText receive keyboard input.
     */
    public void updateConfigName(final int position) {
        if (popupWindowConfgig == null) {
            popupWindowConfgig = LayoutInflater.from(this).inflate(R.layout.popup_config_name, null);
            etConfigName = popupWindowConfgig.findViewById(R.id.et_config_name);
            popupClose = popupWindowConfgig.findViewById(R.id.btn_close);
            popupYes = popupWindowConfgig.findViewById(R.id.btn_yes);
        }
        if (m_pwConfigSelect == null) {
            m_pwConfigSelect = new PopupWindow(popupWindowConfgig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        popupYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String configName = etConfigName.getText().toString();
                listConfig.get(position).setConfigName(configName);
                mHandler.postDelayed(updateUI, 0);
                etConfigName.setText("");
                m_pwConfigSelect.dismiss();
            }
        });

        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwConfigSelect.dismiss();
            }
        });

        m_pwConfigSelect.setFocusable(true);
        m_pwConfigSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Every saveData call reuses this object; put replaces its "data" array each time.
     */
    JSONObject object = new JSONObject();

    /**
     * Builds {"data":[{"name":…,"content":…},…]} from listConfig and encodes it as UTF-8. It puts
     * the two bytes from DataUtil.intByte2 of the byte count in front. writeSaveDataThread reads
     * those two bytes back as low byte then high byte. If building the JSON fails, bytes stays
     * empty and the prefix encodes 0.
     */
    public byte[] saveData() {
        byte[] bytes = new byte[0];
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < listConfig.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("name", listConfig.get(i).getConfigName());
                itemObject.put("content", listConfig.get(i).getConfigContent());
                array.put(itemObject);
            }
            object.put("data", array);
            try {
                bytes = object.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, 300 bytes of JSON give a 302-byte array whose first two bytes hold 300.
        return DataUtil.byteMerger(DataUtil.intByte2(bytes.length), bytes);
    }

    /**
     * Runs on the read thread after all chunks have arrived. It parses the collected bytes as
     * JSON, then posts the replacement of listConfig with a refresh after 20 ms and a success
     * toast after 100 ms. A JSONException shows an error toast through runOnUiThread instead of
     * the success toast, and the rows stay as they were.
     */
    public void showData(byte[] customByte) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(new String(customByte, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final List<CustomConfigDao> data = new ArrayList<>();
            // Expects the same "data" array of name/content objects that saveData writes.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                data.add(new CustomConfigDao(j.getString("name"), j.getString("content")));
            }
            // The list view reads listConfig on the main thread, so the rows are replaced there,
            // together with the refresh.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listConfig.clear();
                    listConfig.addAll(data);
                    updateUI.run();
                }
            }, 20);
            mHandler.postDelayed(ToastText.setText("读取成功"), 100);
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WifiCustomUserActivity.this,"数据有误，请重新配置",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * setText stores the message and returns this same object, so a call can be passed straight to
     * postDelayed. run shows the stored text as a short toast, and setStrings returns null.
     */
    TextRunnable ToastText = new TextRunnable() {
        String Text;
        @Override
        public TextRunnable setText(String text) {
            this.Text = text;
            return this;
        }
        @Override
        public Runnable setStrings(String[] strings) {
            return null;
        }
        @Override
        public void run() {
            Toast.makeText(WifiCustomUserActivity.this,Text,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each run opens its own socket with a 3 s receive timeout. A device that never answers
     * therefore ends the run through an IOException branch after 3 s.
     */
    class readSaveDataThread extends Thread {
        InetAddress hostAddress = null;
        private DatagramPacket packetSend, packetRcv;
        /**
         * Every reply is received into this 256-byte buffer, which is reused for each receive.
         */
        byte[] bRcv = new byte[256];
        private DatagramSocket socket = null;
        @Override
        public void run() {
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(3000);
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(ToastText.setText("初始化失败"), 0);
                return;
            }
            /**开启数据通道*/
            byte[] headGetConfig = {'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x04, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x64, 0x00, 0x00};
            // The opening request is sent unchanged by both threads, and its reply must come back
            // before any read or write request.
            packetSend = new DatagramPacket(headGetConfig, headGetConfig.length, hostAddress, rPort);
            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("发送数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }
            /**接收开启通道的应答*/
            byte[] realByte;
            int i;
            try {
                socket.receive(packetRcv);

                // Copies only the received length, because the shared buffer may still hold bytes
                // from an earlier, longer reply.
                realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder("收到数据：");
                for (i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                // A reply counts as failed when byte 22 is zero and byte 23 is nonzero. The error
                // code is bytes 16 and 17 with the high byte first; for example 0x01,0x02 gives
                // 258.
                if (realByte[22]==0&&realByte[23]!=0){
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败,错误码为"+(((int)realByte[16]&0xFF)*256+((int)realByte[17]&0xFF))), 0);
                    return;
                }else {
                    LogData.mylog("数据通道开启成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }

            /**读*/
            byte[] headReadUserData = {'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33,0x44, 0x55, 0x66, 0x10, 0x65,4,2,0,0,2,0};
            // The first read request puts intByte2(2048) at indexes 24–25 and keeps the count of 2
            // at index 26. Index 23 then gets a checksum over indexes 24 to the end.
            headReadUserData[24] = DataUtil.intByte2(2048)[0];
            headReadUserData[25] = DataUtil.intByte2(2048)[1];
            int Sum = 0;
            for (byte b : DataUtil.subByte(headReadUserData, 24, headReadUserData.length - 24)) {
                Sum += b & 0xFF;
            }
            // The cast keeps only the low 8 bits of the sum; for example, a sum of 300 is stored
            // as 44.
            headReadUserData[23] = (byte) Sum;
            packetSend = new DatagramPacket(headReadUserData, headReadUserData.length, hostAddress, rPort);
            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("读取用户数据失败");
                mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                return;
            }

            int readDataLenth;
            try {
                socket.receive(packetRcv);

                realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder("收到数据：");
                for (i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                if (realByte[22]==0&&realByte[23]!=0){
                    LogData.mylog("读取用户数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败,错误码为"+(((int)realByte[16]&0xFF)*256+((int)realByte[17]&0xFF))), 0);
                    return;
                }else {
                    LogData.mylog("写入用户数据成功");
                }
                // The stored length comes from bytes 24 (low) and 25 (high); for example 0xF4,0x01
                // gives 244 + 256 = 500.
                readDataLenth = ((int) realByte[24] & 0xFF) +256 * ((int)realByte[25] & 0xFF);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                return;
            }

            // Collects the data part of each chunk reply until showData gets the whole payload.
            byte[] bReadData = new byte[0];
            int readDataOffset = 0;
            boolean Continue = true;
            while (Continue) {
                byte[] headReadChunk = {'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x65, 0x04, 0x02,0,0, 2, 0};
                // A length of 0 or above 2048 posts a toast and ends the read.
                if (readDataLenth == 0) {
                    mHandler.postDelayed(ToastText.setText("该设备无数据"), 0);
                    return;
                } else if (readDataLenth > 2048) {
                    mHandler.postDelayed(ToastText.setText("该设备数据有误"), 0);
                    return;
                } else if (readDataLenth > readDataOffset) {
                    int len;
                    // Requests at most 220 bytes at a time. 220 plus the 24 bytes before the data
                    // in a reply is 244, which fits in bRcv. For example, a length of 500 is read
                    // as 220, 220 and 60.
                    if ((readDataLenth - readDataOffset) > 220) {
                        len = 220;
                    } else {
                        len = readDataLenth - readDataOffset;
                    }
                    // The requested position is 2048 + 2 + offset, which skips the two length
                    // bytes that the write thread puts first. For 500 bytes the positions are
                    // 2050, 2270 and 2490.
                    headReadChunk[24] = DataUtil.intByte2(readDataOffset+2+2048)[0];
                    headReadChunk[25] = DataUtil.intByte2(readDataOffset+2+2048)[1];
                    headReadChunk[26] = (byte) len;
                    // The offset is advanced before the reply arrives, so the end test below
                    // compares the requested total with the length.
                    readDataOffset += len;

                    // The request is 28 bytes long, so mLenth is 8. It is stored little-endian in
                    // indexes 8–11. Index 22 gets 4, the number of bytes from index 24 on, and
                    // index 23 gets the checksum.
                    int mLenth = headReadChunk.length - 20;
                    int chunkSum = 0;
                    for (byte b : DataUtil.subByte(headReadChunk, 24, headReadChunk.length - 24)) {
                        chunkSum += b & 0xFF;
                    }
                    headReadChunk[8] = (byte) (mLenth & 0xFF);
                    headReadChunk[9] = (byte) (mLenth >> 8 & 0xFF);
                    headReadChunk[10] = (byte) (mLenth >> 16 & 0xFF);
                    headReadChunk[11] = (byte) (mLenth >> 24 & 0xFF);
                    headReadChunk[22] = (byte) (headReadChunk.length - 24);
                    headReadChunk[23] = (byte) chunkSum;
                }
                packetSend = new DatagramPacket(headReadChunk, headReadChunk.length, hostAddress, rPort);
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("读取用户数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                    return;
                }
                try {
                    socket.receive(packetRcv);
                    realByte = new byte[packetRcv.getLength()];
                    System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                    StringBuilder sb = new StringBuilder("收到数据：");
                    for (i = 0; i < realByte.length; i++) {
                        sb.append(String.format("%02x", realByte[i])).append(" ");
                    }
                    LogData.mylog(sb.toString());
                    if (realByte[22]==0&&realByte[23]!=0){
                        LogData.mylog("读取用户数据失败");
                        mHandler.postDelayed(ToastText.setText("读取用户数据失败,错误码为"+(((int)realByte[16]&0xFF)*256+((int)realByte[17]&0xFF))), 0);
                        return;
                    }else {
                        LogData.mylog("读取用户数据成功");
                    }
                    // Appends only the bytes from index 24 onward of each reply.
                    bReadData = DataUtil.byteMerger(bReadData, DataUtil.subByte(realByte, 24, realByte.length-24));
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("接收数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                    return;
                }
                // Once every chunk has been requested and answered, showData parses the result on
                // this thread and the loop ends.
                if (readDataOffset == readDataLenth) {
                    showData(bReadData);
                    Continue = false;
                }
            }
        }
    }

    /**
     * The bSaveData initializer runs in the constructor, that is on the main thread when the save
     * click creates the thread. It therefore captures the list before run starts.
     */
    class writeSaveDataThread extends Thread {
        InetAddress hostAddress = null;
        private DatagramPacket packetSend, packetRcv;
        byte[] bSaveData = saveData();
        byte[] bRcv = new byte[256];
        private DatagramSocket socket = null;
        @Override
        public void run() {
            // Reads the length prefix from saveData; for example 0x2C,0x01 gives 44 + 256 = 300. A
            // length over 2048 is refused before any socket is opened.
            int mConfigLenth = ((int)bSaveData[0]&0xFF)+((int)bSaveData[1]&0xFF)*256;
            if (mConfigLenth > 2048){
                mHandler.postDelayed(ToastText.setText("配置长度大于2K, 不予处理"), 0);
                return;
            }
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(3000);
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(ToastText.setText("初始化失败"), 0);
                return;
            }
            /**开启数据通道*/
            byte[] headGetConfig = {'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x04, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x64, 0x00, 0x00};
            packetSend = new DatagramPacket(headGetConfig, headGetConfig.length, hostAddress, rPort);
            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("发送数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }
            /**接收开启通道的应答*/
            byte[] realByte;
            try {
                socket.receive(packetRcv);

                realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder("收到数据：");
                for (int i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                if (realByte[22]==0&&realByte[23]!=0){
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败,错误码为"+(((int)realByte[16]&0xFF)*256+((int)realByte[17]&0xFF))), 0);
                    return;
                }else {
                    LogData.mylog("数据通道开启成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }

            int writeDataOffset = 0;
            boolean Continue = true;
            while (Continue) {
                byte[] head = {'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33,0x44, 0x55, 0x66, 0x10, 0x66,0x04,0,0,0, 0x00,0x00};
                // The chunk start is kept before writeDataOffset advances, so the slice and the
                // address both use the start of this chunk.
                int offset = writeDataOffset;
                int lenth = bSaveData.length - offset;
                // When every byte has been sent, a fixed closing packet goes out instead, and the
                // loop ends after its reply.
                if (lenth == 0) {
                    head = new byte[]{'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33,0x44, 0x55, 0x66, 0x10, 0x66,0x04,(byte) 0xFC,(byte) 0xFF,(byte) 0xFF, (byte) 0xFF,(byte) 0xFF};
                    Continue = false;
                } else if (lenth < 0) {
                    LogData.mylog("写入自定义数据出错。" + lenth + "    " + offset);
                    head = new byte[]{'@', 'A', '/', '?', 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 5, 0, 0x11, 0x22, 0x33,0x44, 0x55, 0x66, 0x10, 0x66,0x04,0,0,0, 0x00,0x00};
                    Continue = false;
                } else {
                    // 每包最多写入251字节
                    if (lenth >= 251) {
                        // Each packet carries at most 251 bytes, and index 26 holds the count. For
                        // example, 600 bytes are sent as 251, 251 and 98, followed by the closing
                        // packet.
                        head = DataUtil.byteMerger(head, DataUtil.subByte(bSaveData, offset, 251));
                        head[26] = (byte) 0xFB;
                        writeDataOffset += 251;
                    } else if (lenth < 251) {
                        head = DataUtil.byteMerger(head, DataUtil.subByte(bSaveData, offset, lenth));
                        head[26] = (byte) (lenth);
                        writeDataOffset += lenth;
                    }
                    // The position is 2048 + offset, where offset 0 is the length prefix, so the
                    // chunks of the 600-byte example go to 2048, 2299 and 2550.
                    head[24] = DataUtil.intByte2(offset+2048)[0];
                    head[25] = DataUtil.intByte2(offset+2048)[1];
                    // A full chunk makes a 279-byte packet. mLenth is then 259, stored
                    // little-endian in indexes 8–11, and index 22 gets 255. Index 23 gets the low
                    // byte of the sum of indexes 24 to the end.
                    int mLenth = head.length - 20;
                    int Sum = 0;
                    for (byte b : DataUtil.subByte(head, 24, head.length - 24)) {
                        Sum += b & 0xFF;
                    }
                    head[8] = (byte) (mLenth & 0xFF);
                    head[9] = (byte) (mLenth >> 8 & 0xFF);
                    head[10] = (byte) (mLenth >> 16 & 0xFF);
                    head[11] = (byte) (mLenth >> 24 & 0xFF);
                    head[22] = (byte) (head.length - 24);
                    head[23] = (byte) Sum;
                }
                // Every packet, including the closing one, must get a success reply before the
                // next is sent. Any failure returns without the success toast.
                packetSend = new DatagramPacket(head, head.length, hostAddress, rPort);
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("写入用户数据失败");
                    mHandler.postDelayed(ToastText.setText("写入用户数据失败"), 0);
                    return;
                }
                try {
                    socket.receive(packetRcv);
                    realByte = new byte[packetRcv.getLength()];
                    System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                    StringBuilder sb = new StringBuilder("收到数据：");
                    for (int i = 0; i < realByte.length; i++) {
                        sb.append(String.format("%02x", realByte[i])).append(" ");
                    }
                    LogData.mylog(sb.toString());
                    if (realByte[22]==0&&realByte[23]!=0){
                        LogData.mylog("写入用户数据失败");
                        mHandler.postDelayed(ToastText.setText("写入用户数据失败,错误码为"+(((int)realByte[16]&0xFF)*256+((int)realByte[17]&0xFF))), 0);
                        return;
                    }
                    LogData.mylog("写入用户数据成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("接收数据失败");
                    mHandler.postDelayed(ToastText.setText("写入用户数据失败"), 0);
                    return;
                }
            }
            // Reached only after the closing packet, or the packet from the negative branch, has
            // been acknowledged.
            mHandler.postDelayed(ToastText.setText("保存成功"), 0);
        }
    }

}
